package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Stand-in for GreenDroid's greendroid.widget.LoaderActionBarItem: an action bar item that shows
 * a spinner instead of its icon, and takes no click, while loading.
 */
public class LoaderActionBarItem extends ActionBarItem {

    private final ProgressBar progressBar;

    public LoaderActionBarItem(Context context, Drawable drawable, int itemId) {
        super(context, drawable, itemId);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        itemView.addView(progressBar);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        imageView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        itemView.setEnabled(!loading);
    }

    public boolean isLoading() {
        return progressBar.getVisibility() == View.VISIBLE;
    }
}
