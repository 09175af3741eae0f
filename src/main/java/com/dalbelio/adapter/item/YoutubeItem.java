/*
 * Binds one video to a row. getViewElement finds the thumbnail, title, comment count and badge
 * once per inflated row. makeView fills them on every draw, using the background alpha from the
 * youtube settings of the shared configuration. The comment count shows only when comments are
 * enabled for the video.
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
 * Row of the video list: thumbnail, title, the comment count when comments are on, and a badge
 * when the video is new.
 */
public class YoutubeItem extends TLItem {

    public String title;
    public String imageURL;
    public boolean commentable;
    /**
     * Only displayed when commentable is true.
     */
    public int commentCount;

    public YoutubeItem(Context context, String id, String title, String imageURL,
            boolean commentable, int commentCount) {
        super(context);
        this.id = id;
        this.title = title;
        this.imageURL = imageURL;
        this.commentable = commentable;
        this.commentCount = commentCount;
    }

    public class YoutubeViewElement implements ViewElement {
        public TLAsyncImageView image;
        public TextView title;
        public TextView commentCount;
        public TLBadgeView badge;
    }

    @Override
    public int getLayoutId() {
        return R.layout.row_youtube;
    }

    @Override
    public ViewElement getViewElement(int position, View rowView) {
        YoutubeViewElement element = new YoutubeViewElement();
        element.image = (TLAsyncImageView) rowView.findViewById(R.id.image);
        element.title = (TextView) rowView.findViewById(R.id.title);
        element.commentCount = (TextView) rowView.findViewById(R.id.comment_count);
        element.badge = (TLBadgeView) rowView.findViewById(R.id.badge);
        element.image.setDefaultImageResource(R.drawable.default_image);
        element.title.setTextColor(Theme.contentText2);
        element.commentCount.setTextColor(Theme.contentText2);
        return element;
    }

    @Override
    public View makeView(int position, View rowView, ViewElement viewElement) {
        YoutubeViewElement element = (YoutubeViewElement) viewElement;
        rowView.setBackgroundDrawable(Theme.getCellBackgroundDrawable(
                MPConfiguration.getInstance().components.youtube.backgroundAlpha));
        element.title.setText(title);
        element.image.setUrl(imageURL);
        if (commentable) {
            element.commentCount.setVisibility(View.VISIBLE);
            // The count goes into the views_comment_count string resource as a format argument;
            // for example, a commentCount of 3 fills that template with 3.
            element.commentCount.setText(getContext().getString(R.string.views_comment_count, commentCount));
        } else {
            // Hidden instead of showing a count of zero; both branches set visibility because the
            // row view is reused.
            element.commentCount.setVisibility(View.GONE);
        }
        // Written on each draw so a recycled row does not keep the last video's badge.
        element.badge.setCount(badgeCount);
        return rowView;
    }

}
