package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for GreenDroid's greendroid.widget.ActionBarItem: an action bar button with an id
 * and an icon. getItemView() is the clickable view the action bar shows; the bar sets its click
 * listener.
 */
public class ActionBarItem {

    private final int itemId;
    private Drawable drawable;
    private final FrameLayout itemView;
    private final ImageView imageView;

    public ActionBarItem(Context context, Drawable drawable, int itemId) {
        this.itemId = itemId;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        itemView = new FrameLayout(context);
        itemView.setId(itemId);
        itemView.setClickable(true);
        itemView.addView(imageView);
        setDrawable(drawable);
    }

    public int getItemId() {
        return itemId;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        imageView.setImageDrawable(drawable);
    }

    public View getItemView() {
        return itemView;
    }
}
