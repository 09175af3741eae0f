package com.dalbelio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelio.utils.TLUtility;

/**
 * Red pill with a short white text (a count or a mark), placed by its layout at the top right
 * corner of what it marks.
 */
public class TLBadgeView extends TextView {

    public TLBadgeView(Context context) {
        this(context, null);
    }

    public TLBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A 10 dp radius is half the 20 dp minimum width, which gives the badge rounded ends.
        background.setCornerRadius(dp(10));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinWidth(dp(20));
        setPadding(dp(6), dp(1), dp(6), dp(1));
    }

    /**
     * Shows the count, or hides the badge when it is zero or less.
     */
    public void setCount(int count) {
        // GONE rather than INVISIBLE, so a hidden badge takes no room in the layout.
        setVisibility(count > 0 ? VISIBLE : GONE);
        setText("" + count);
    }

    /**
     * Sets the distance, in dp, from the right and the top edge of the parent.
     */
    public void setBadgeMargin(int right, int top) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Margins apply only under a parent whose layout params carry margins; otherwise this call
        // does nothing.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.rightMargin = dp(right);
            margins.topMargin = dp(top);
            // Setting the params again makes the layout pick up the changed margins.
            setLayoutParams(margins);
        }
    }

    private int dp(int value) {
        return TLUtility.getPixelFromDip(getContext(), value);
    }

}
