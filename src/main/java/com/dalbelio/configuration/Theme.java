package com.dalbelio.configuration;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Colours and drawables of the app's look, set from the "theme" object of the configuration feed
 * (colours as "#RRGGBB" / "#AARRGGBB" strings or numbers). Unset colours keep these defaults.
 */
public class Theme {

    public static int bubbleTextColor = Color.BLACK;
    public static int contentBackground = Color.WHITE;
    public static int contentText2 = Color.DKGRAY;
    public static int menuText = Color.WHITE;
    public static int navigationBarTint = 0xFF3F51B5;

    private static int bubbleBackground = Color.WHITE;
    private static int cellBackground = Color.WHITE;
    private static int cellBackground2 = 0xFFEEEEEE;

    /** The app icon, set by the launcher once it has one. */
    static Drawable iconDrawable;

    /**
     * Each colour changes only when its key is present and not null. The others keep their current
     * value and are not reset to the defaults.
     */
    static void load(JsonObject theme) {
        bubbleTextColor = colour(theme, "bubbleTextColor", bubbleTextColor);
        contentBackground = colour(theme, "contentBackground", contentBackground);
        contentText2 = colour(theme, "contentText2", contentText2);
        menuText = colour(theme, "menuText", menuText);
        navigationBarTint = colour(theme, "navigationBarTint", navigationBarTint);
        bubbleBackground = colour(theme, "bubbleBackground", bubbleBackground);
        cellBackground = colour(theme, "cellBackground", cellBackground);
        cellBackground2 = colour(theme, "cellBackground2", cellBackground2);
    }

    private static int colour(JsonObject theme, String name, int fallback) {
        JsonElement value = theme.get(name);
        return value == null || value.isJsonNull() ? fallback : parseColour(value);
    }

    /** A colour written "#RRGGBB" / "#AARRGGBB" or as a number. */
    static int parseColour(JsonElement value) {
        String text = value.getAsString();
        // A string starting with "#" goes through Color.parseColor, which throws on an unknown
        // format. Anything else must read as an int, e.g. -16777216 for opaque black.
        return text.startsWith("#") ? Color.parseColor(text) : value.getAsInt();
    }

    /** The colour with its alpha replaced by alpha (0-255). */
    private static int withAlpha(int colour, int alpha) {
        // Example: withAlpha(0xFFEEEEEE, 128) gives 0x80EEEEEE. The colour's own alpha is dropped,
        // not scaled.
        return Color.argb(alpha, Color.red(colour), Color.green(colour), Color.blue(colour));
    }

    /** Colour of the speech bubbles (guest book), at the given alpha. */
    public static int getBubbleBackground(int alpha) {
        return withAlpha(bubbleBackground, alpha);
    }

    /** Background of even list cells, at the given alpha. */
    public static Drawable getCellBackgroundDrawable(int alpha) {
        return new ColorDrawable(withAlpha(cellBackground, alpha));
    }

    /** Background of odd list cells, at the given alpha. */
    public static Drawable getCellBackgroundDrawable2(int alpha) {
        return new ColorDrawable(withAlpha(cellBackground2, alpha));
    }

    public static void setIconDrawable(Drawable drawable) {
        iconDrawable = drawable;
    }
}
