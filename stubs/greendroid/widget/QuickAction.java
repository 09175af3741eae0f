package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for GreenDroid's greendroid.widget.QuickAction: one entry (icon and title) of a
 * QuickActionWidget.
 */
public class QuickAction {

    final Drawable drawable;
    final CharSequence title;

    public QuickAction(Context context, Drawable drawable, int titleId) {
        this.drawable = drawable;
        this.title = context.getText(titleId);
    }
}
