package com.dalbelio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalbelio.configuration.Theme;

/**
 * Rounded button in the theme's navigation bar colour with a glossy white sheen over its upper
 * half; it darkens while pressed.
 */
public class TLGlossyButton extends Button {

    private static final float RADIUS_DP = 6;

    public TLGlossyButton(Context context) {
        this(context, null);
    }

    public TLGlossyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is read once, when the button is built; a later theme change does not reach
        // existing buttons.
        int color = Theme.navigationBarTint;
        StateListDrawable background = new StateListDrawable();
        // The pressed state must be added first: a StateListDrawable uses the first state that
        // matches, and the empty state matches everything.
        background.addState(new int[] { android.R.attr.state_pressed },
                newGloss(blend(color, Color.BLACK)));
        background.addState(new int[] {}, newGloss(color));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
    }

    private Drawable newGloss(int color) {
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        GradientDrawable base = new GradientDrawable();
        base.setColor(color);
        base.setCornerRadius(radius);

        // Fades from half-white at the top to clear at the middle.
        GradientDrawable sheen = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0x80ffffff, 0x00ffffff, 0x00ffffff });
        sheen.setCornerRadius(radius);
        return new LayerDrawable(new Drawable[] { base, sheen });
    }

    /**
     * Colour half way between a and b.
     */
    private static int blend(int a, int b) {
        // Each channel is averaged separately. Blending with black halves the colour channels, so
        // red 200 becomes 100, while an alpha of 255 stays 255.
        return Color.argb((Color.alpha(a) + Color.alpha(b)) / 2, (Color.red(a) + Color.red(b)) / 2,
                (Color.green(a) + Color.green(b)) / 2, (Color.blue(a) + Color.blue(b)) / 2);
    }

}
