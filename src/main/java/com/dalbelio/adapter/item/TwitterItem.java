/*
 * Binds one tweet to a row. getViewElement finds the picture, name, time and text views of a new
 * row and styles them once. makeView fills them on every draw, using the background alpha from the
 * twitter settings of the shared configuration. The row has no badge.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.views.TLAsyncImageView;

/**
 * One tweet: the author's picture and name, how long ago it was posted, and its text.
 */
public class TwitterItem extends TLItem {

    public String imageUrl;
    public String screenName;
    /**
     * Shown as given; no formatting of the time happens here.
     */
    public String agoTime;
    public String content;

    public TwitterItem(Context context, String imageUrl, String screenName, String agoTime,
            String content) {
        super(context);
        this.imageUrl = imageUrl;
        this.screenName = screenName;
        this.agoTime = agoTime;
        this.content = content;
    }

    public class TwitterViewElement implements ViewElement {
        public TLAsyncImageView image;
        public TextView screenName;
        public TextView time;
        public TextView content;
    }

    @Override
    public int getLayoutId() {
        return R.layout.row_twitter;
    }

    @Override
    public ViewElement getViewElement(int position, View rowView) {
        TwitterViewElement element = new TwitterViewElement();
        element.image = (TLAsyncImageView) rowView.findViewById(R.id.image);
        // The field names differ from the layout ids: screenName reads R.id.username and time
        // reads R.id.date.
        element.screenName = (TextView) rowView.findViewById(R.id.username);
        element.time = (TextView) rowView.findViewById(R.id.date);
        element.content = (TextView) rowView.findViewById(R.id.content);
        // Among the rows here, only tweets frame their image with setBackgroundBorder.
        element.image.setBackgroundBorder();
        element.image.setDefaultImageResource(R.drawable.default_image);
        element.screenName.setTextColor(Theme.contentText2);
        element.time.setTextColor(Theme.contentText2);
        element.content.setTextColor(Theme.contentText2);
        return element;
    }

    @Override
    public View makeView(int position, View rowView, ViewElement viewElement) {
        TwitterViewElement element = (TwitterViewElement) viewElement;
        rowView.setBackgroundDrawable(Theme.getCellBackgroundDrawable(
                MPConfiguration.getInstance().components.twitter.backgroundAlpha));
        // No view is collapsed when its text is empty; each is set as given.
        element.screenName.setText(screenName);
        element.time.setText(agoTime);
        element.content.setText(content);
        element.image.setUrl(imageUrl);
        return rowView;
    }

}
