package com.dalbelio.adapter.item;

import android.graphics.Color;

import greendroid.widget.item.Item;

/**
 * What a NormalItemView shows (layout row_normal_item): up to three lines of text, a username, an
 * image with an optional border, an indicator and a comment count, with the colours and sizes to
 * draw them in. A null text leaves its line out.
 */
public class NormalItem extends Item {

    public String text1;
    public String text2;
    public String text3;
    public String username;
    /** Lines text2 may take. */
    public int text2maxLine = 2;
    /** Whether a text2 longer than text2maxLine ends with an ellipsis. */
    public boolean isEllipsize = true;

    public String imageUrl;
    /** Loaded when imageUrl is empty. */
    public String defaultImageUrl;
    /**
     * Both default to wrapping, so imageViewWidth and imageViewHeight take effect only after these
     * are set to false.
     */
    public boolean isImageWidthWrap = true;
    public boolean isImageHeightWrap = true;
    /** Image size in pixels, used when the size does not wrap the image. */
    public int imageViewWidth;
    public int imageViewHeight;
    /** Largest image size in pixels; 0 sets no limit. */
    public int imageViewMaxWidth;
    public int imageViewMaxHeight;
    /** Drawable resource framing the image; 0 keeps the layout's. */
    public int imageBorderBackground;
    /** Frame size in pixels; 0 keeps the layout's. */
    public int imageBorderWidth;
    public int imageBorderHeight;

    public boolean showIndicator;

    /**
     * With commentEnabled false, commentCount and commentBackgroundColor are carried but have
     * nothing to describe.
     */
    public boolean commentEnabled;
    public int commentCount;
    public int commentBackgroundColor = Color.WHITE;

    /**
     * Colours are ARGB ints. The default transparent cell lets the list background show through.
     */
    public int cellBackgroundColor = Color.TRANSPARENT;
    public int selectionColor = Color.GRAY;
    public int cellTextColor = Color.BLACK;
    public int cellTextColor2 = Color.DKGRAY;

    /** Padding of the row in pixels. */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

}
