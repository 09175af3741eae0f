package com.dalbelio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Full-screen splash image, cropped to fill the screen.
 */
public class SplashView extends ImageView {

    private static final int FADE_IN_DURATION = 300;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP fills the whole view and cuts off whatever part of the image does not fit
        // its aspect ratio.
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Shows the bitmap, fading it in; null clears the view.
     */
    public void setSplashImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // Only an image fades in; clearing takes effect at once.
        if (bitmap != null) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_IN_DURATION);
            startAnimation(fadeIn);
        }
    }

}
