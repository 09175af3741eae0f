package com.dalbelio.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dalbelio.configuration.Theme;

/**
 * Background of a content panel: a rounded rectangle filled with one colour and edged with a thin
 * dark line. Without a colour it takes the theme's content background.
 */
public class RoundBorderDrawable extends Drawable {

    private static final float RADIUS_DP = 8;
    private static final float BORDER_DP = 1;
    private static final int BORDER_COLOR = 0x33000000;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;
    private final int color;

    public RoundBorderDrawable() {
        this(Theme.contentBackground);
    }

    public RoundBorderDrawable(int color) {
        // Sizes use the system density. At density 2 the radius is 16 px and the border line is 2
        // px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        radius = RADIUS_DP * density;
        this.color = color;
        fillPaint.setColor(color);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_DP * density);
    }

    @Override
    public void draw(Canvas canvas) {
        // Inset by half the line, so the whole border falls inside the bounds.
        float inset = borderPaint.getStrokeWidth() / 2;
        rect.set(getBounds());
        rect.inset(inset, inset);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Scales the colours' own alpha rather than replacing it.
        fillPaint.setAlpha(Color.alpha(color) * alpha / 255);
        borderPaint.setAlpha(Color.alpha(BORDER_COLOR) * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The drawable always reports translucent, since the rounded corners leave pixels
        // uncovered and the colours may carry alpha.
        return PixelFormat.TRANSLUCENT;
    }

}
