package com.dalbelio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button drawn as a text link: underlined link-coloured text on no background. Its click is set
 * as for any button (e.g. android:onClick in the layout).
 */
public class TextLinkButton extends Button {

    public TextLinkButton(Context context) {
        this(context, null);
    }

    public TextLinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        // Keeps the text as written where the theme puts button text in capitals.
        setAllCaps(false);
        // The link colours the button's attributes or theme set for it, so link buttons match text
        // links.
        setTextColor(getLinkTextColors());
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

}
