/*
 * Binds one coupon to a row. getViewElement finds the image, title and badge of a new row and sets
 * the placeholder and title colour once. makeView fills them on every draw, using the background
 * alpha from the coupon settings of the shared configuration.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.views.TLAsyncImageView;
import com.dalbelio.views.TLBadgeView;

/**
 * Row of the coupon list: image, title and a badge while the coupon is new. The description is
 * carried for the coupon's own screen.
 */
public class CouponItem extends TLItem {

    public String title;
    /**
     * Kept on the item but never drawn in the row.
     */
    public String description;
    public String imageURL;

    public CouponItem(Context context, String id, String title, String description,
            String imageURL) {
        super(context);
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageURL = imageURL;
    }

    public class CouponViewElement implements ViewElement {
        public TLAsyncImageView image;
        public TextView title;
        public TLBadgeView badge;
    }

    @Override
    public int getLayoutId() {
        return R.layout.row_coupon;
    }

    @Override
    public ViewElement getViewElement(int position, View rowView) {
        CouponViewElement element = new CouponViewElement();
        element.image = (TLAsyncImageView) rowView.findViewById(R.id.image);
        element.title = (TextView) rowView.findViewById(R.id.title);
        element.badge = (TLBadgeView) rowView.findViewById(R.id.badge);
        element.image.setDefaultImageResource(R.drawable.default_image);
        element.title.setTextColor(Theme.contentText2);
        return element;
    }

    @Override
    public View makeView(int position, View rowView, ViewElement viewElement) {
        CouponViewElement element = (CouponViewElement) viewElement;
        rowView.setBackgroundDrawable(Theme.getCellBackgroundDrawable(
                MPConfiguration.getInstance().components.coupon.backgroundAlpha));
        element.title.setText(title);
        // The image is set even when imageURL is empty, so no coupon row hides its image; what an
        // empty URL shows is up to TLAsyncImageView.
        element.image.setUrl(imageURL);
        // Rewritten on each draw so a reused row drops the previous coupon's badge.
        element.badge.setCount(badgeCount);
        return rowView;
    }

}
