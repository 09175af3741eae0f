package com.dalbelio.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.dalbelio.drawable.RoundBorderDrawable;
import com.dalbelio.utils.TLUtility;

import greendroid.widget.AsyncImageView;

/**
 * Image loaded from a url, which can be framed like a photo.
 */
public class TLAsyncImageView extends AsyncImageView {

    private static final int BORDER_DP = 2;

    public TLAsyncImageView(Context context) {
        super(context);
    }

    public TLAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Frames the image with a thin white rounded border.
     */
    public void setBackgroundBorder() {
        // The padding equals the border width, so the image sits inside the frame. Example: 2 dp
        // is 4 px at density 2.
        int border = TLUtility.getPixelFromDip(getContext(), BORDER_DP);
        setBackgroundDrawable(new RoundBorderDrawable(Color.WHITE));
        setPadding(border, border, border, border);
    }

}
