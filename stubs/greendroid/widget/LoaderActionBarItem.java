package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for GreenDroid's greendroid.widget.LoaderActionBarItem: an action bar item that can
 * show a spinner while loading. The app uses it as a plain item, so only that is here.
 */
public class LoaderActionBarItem extends ActionBarItem {

    public LoaderActionBarItem(Context context, Drawable drawable, int itemId) {
        super(context, drawable, itemId);
    }
}
