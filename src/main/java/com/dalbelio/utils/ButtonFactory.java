package com.dalbelio.utils;

import android.content.Context;
import android.widget.Button;

/**
 * Builds plain buttons drawn on a background resource, such as the tab buttons of TwitterActivity.
 */
public class ButtonFactory {

    public static Button newButton(Context context, int backgroundResource, String text) {
        Button button = new Button(context);
        button.setBackgroundResource(backgroundResource);
        button.setText(text);
        return button;
    }

    /**
     * The text resource is resolved with the given context, so it follows that context's locale
     * and configuration.
     */
    public static Button newButton(Context context, int backgroundResource, int textResource) {
        return newButton(context, backgroundResource, context.getString(textResource));
    }
}
