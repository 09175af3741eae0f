/*
 * Binds one category of a board or catalog list to a row. getViewElement looks up the child views
 * and sets the placeholder image and colours once per inflated row, and makeView fills them on
 * every draw. Unlike the other rows, it takes its background alpha from the constructor instead of
 * the shared configuration, so the caller picks it for each list.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.configuration.Theme;
import com.dalbelio.views.TLAsyncImageView;
import com.dalbelio.views.TLBadgeView;

/**
 * Row of a category list (board or catalog): image, title, date of the last change and a badge
 * with the count of new posts.
 */
public class CategoryItem extends TLItem {

    public String title;
    public String modified;
    public String imageURL;
    /**
     * feedURL is only stored here; makeView never shows it.
     */
    public String feedURL;
    /**
     * This is the alpha passed to Theme.getCellBackgroundDrawable on each draw.
     */
    private int backgroundAlpha;

    public CategoryItem(Context context, String title, String modified, String imageURL,
            String feedURL, int backgroundAlpha) {
        super(context);
        this.title = title;
        this.modified = modified;
        this.imageURL = imageURL;
        this.feedURL = feedURL;
        this.backgroundAlpha = backgroundAlpha;
    }

    public class CategoryViewElement implements ViewElement {
        public TLAsyncImageView image;
        public TextView title;
        public TextView modified;
        public TLBadgeView badge;
    }

    @Override
    public int getLayoutId() {
        return R.layout.row_category;
    }

    @Override
    public ViewElement getViewElement(int position, View rowView) {
        CategoryViewElement element = new CategoryViewElement();
        element.image = (TLAsyncImageView) rowView.findViewById(R.id.image);
        element.title = (TextView) rowView.findViewById(R.id.title);
        element.modified = (TextView) rowView.findViewById(R.id.modified);
        element.badge = (TLBadgeView) rowView.findViewById(R.id.badge);
        element.image.setDefaultImageResource(R.drawable.default_image);
        element.title.setTextColor(Theme.contentText2);
        element.modified.setTextColor(Theme.contentText2);
        return element;
    }

    @Override
    public View makeView(int position, View rowView, ViewElement viewElement) {
        CategoryViewElement element = (CategoryViewElement) viewElement;
        rowView.setBackgroundDrawable(Theme.getCellBackgroundDrawable(backgroundAlpha));
        element.title.setText(title);
        element.modified.setText(modified);
        element.modified.setVisibility(TextUtils.isEmpty(modified) ? View.GONE : View.VISIBLE);
        // An empty image URL hides the image view entirely instead of showing the placeholder. The
        // else branch sets VISIBLE again because a reused row may have been hidden for an earlier
        // item.
        if (TextUtils.isEmpty(imageURL)) {
            element.image.setVisibility(View.GONE);
        } else {
            element.image.setVisibility(View.VISIBLE);
            element.image.setUrl(imageURL);
        }
        element.badge.setCount(badgeCount);
        return rowView;
    }

}
