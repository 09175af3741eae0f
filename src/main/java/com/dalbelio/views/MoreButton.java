package com.dalbelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalbelio.R;

/**
 * Footer button of a paged list that asks for the next page. The owner sets its click listener and
 * hides it on the last page.
 */
public class MoreButton extends Button {

    public MoreButton(Context context) {
        this(context, null);
    }

    public MoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the superclass has read the attributes, so a text attribute in the layout is
        // replaced.
        setText(R.string.views_more);
        // Not focusable, so it takes taps without stealing the list's key focus.
        setFocusable(false);
    }

}
