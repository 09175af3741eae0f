/*
 * Binds one catalog product to a row. getViewElement finds the image, text views and badge of a
 * freshly inflated row and sets the placeholder image and text colours once. makeView runs on each
 * draw and fills those views from the item's fields. The description and price views collapse when
 * empty, and the background alpha comes from the catalog settings of the shared configuration.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.views.TLAsyncImageView;
import com.dalbelio.views.TLBadgeView;

/**
 * Row of a catalog: square image, title, short description, price and a badge when the product
 * is new.
 */
public class CatalogElementItem extends TLItem {

    public String title;
    public String simpleDescription;
    public String price;
    public String squareURL;

    public CatalogElementItem(Context context, String id, String title,
            String simpleDescription, String price, String squareURL) {
        super(context);
        this.id = id;
        this.title = title;
        this.simpleDescription = simpleDescription;
        this.price = price;
        this.squareURL = squareURL;
    }

    public class CatalogElementViewElement implements ViewElement {
        public TLAsyncImageView image;
        public TextView title;
        public TextView description;
        public TextView price;
        public TLBadgeView badge;
    }

    @Override
    public int getLayoutId() {
        return R.layout.row_catalog_element;
    }

    @Override
    public ViewElement getViewElement(int position, View rowView) {
        CatalogElementViewElement element = new CatalogElementViewElement();
        element.image = (TLAsyncImageView) rowView.findViewById(R.id.image);
        element.title = (TextView) rowView.findViewById(R.id.title);
        element.description = (TextView) rowView.findViewById(R.id.description);
        element.price = (TextView) rowView.findViewById(R.id.price);
        element.badge = (TLBadgeView) rowView.findViewById(R.id.badge);
        // Setup that never changes per item is done here once per inflated row, not in makeView.
        element.image.setDefaultImageResource(R.drawable.default_image);
        element.title.setTextColor(Theme.contentText2);
        element.description.setTextColor(Theme.contentText2);
        return element;
    }

    @Override
    public View makeView(int position, View rowView, ViewElement viewElement) {
        CatalogElementViewElement element = (CatalogElementViewElement) viewElement;
        // The background is rebuilt on every draw from the configuration's current catalog alpha,
        // so a change there shows on the next redraw.
        rowView.setBackgroundDrawable(Theme.getCellBackgroundDrawable(
                MPConfiguration.getInstance().components.catalog.backgroundAlpha));
        element.title.setText(title);
        element.description.setText(simpleDescription);
        // GONE rather than INVISIBLE, so an empty or null description frees its space; it must be
        // set back to VISIBLE here because a reused row may have hidden it for an earlier item.
        element.description.setVisibility(TextUtils.isEmpty(simpleDescription) ? View.GONE : View.VISIBLE);
        element.price.setText(price);
        element.price.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
        element.image.setUrl(squareURL);
        // The inherited badgeCount is written on every draw, so a reused row never keeps an
        // earlier item's badge.
        element.badge.setCount(badgeCount);
        return rowView;
    }

}
