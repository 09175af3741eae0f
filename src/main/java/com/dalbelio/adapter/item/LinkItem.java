/*
 * Binds one link to a row. getViewElement finds the image, title and badge once per inflated row.
 * makeView fills them on every draw, hides the image when the link has none, and takes the
 * background alpha from the link settings of the shared configuration.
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
 * Row of the link list: an optional image, the title and a badge when the link is new.
 */
public class LinkItem extends TLItem {

    public String title;
    /**
     * May be null or empty; such a row shows no image at all.
     */
    public String imageUrl;

    public LinkItem(Context context, String title, String imageUrl) {
        super(context);
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public class LinkViewElement implements ViewElement {
        public TLAsyncImageView image;
        public TextView title;
        public TLBadgeView badge;
    }

    @Override
    public int getLayoutId() {
        return R.layout.row_link;
    }

    @Override
    public ViewElement getViewElement(int position, View rowView) {
        LinkViewElement element = new LinkViewElement();
        element.image = (TLAsyncImageView) rowView.findViewById(R.id.image);
        element.title = (TextView) rowView.findViewById(R.id.title);
        element.badge = (TLBadgeView) rowView.findViewById(R.id.badge);
        // The placeholder only matters when a URL is set, since rows without one hide the image
        // view.
        element.image.setDefaultImageResource(R.drawable.default_image);
        element.title.setTextColor(Theme.contentText2);
        return element;
    }

    @Override
    public View makeView(int position, View rowView, ViewElement viewElement) {
        LinkViewElement element = (LinkViewElement) viewElement;
        rowView.setBackgroundDrawable(Theme.getCellBackgroundDrawable(
                MPConfiguration.getInstance().components.link.backgroundAlpha));
        element.title.setText(title);
        // Both branches set visibility because rows are reused: a row hidden for an imageless link
        // must show again for the next link that has one.
        if (TextUtils.isEmpty(imageUrl)) {
            element.image.setVisibility(View.GONE);
        } else {
            element.image.setVisibility(View.VISIBLE);
            element.image.setUrl(imageUrl);
        }
        element.badge.setCount(badgeCount);
        return rowView;
    }

}
