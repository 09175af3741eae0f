package com.dalbelio.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Ready-made view animations.
 */
public class AnimationUtil {

    /**
     * Fades a view from opaque to transparent over the given number of milliseconds.
     */
    public static Animation fadeOutAnimation(int duration) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        // fillAfter stays unset, so the view turns opaque again at the end unless the caller hides
        // it.
        animation.setDuration(duration);
        return animation;
    }
}
