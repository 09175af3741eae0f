package greendroid.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GreenDroid's greendroid.widget.QuickActionWidget: a popup of quick actions shown
 * at an anchor view. A tap on an action closes the popup and tells the listener its position
 * (the order of addQuickAction).
 */
public abstract class QuickActionWidget {

    public interface OnQuickActionClickListener {
        void onQuickActionClicked(QuickActionWidget widget, int position);
    }

    protected final List<QuickAction> quickActions = new ArrayList<>();
    private OnQuickActionClickListener listener;

    public void addQuickAction(QuickAction action) {
        quickActions.add(action);
    }

    public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
        this.listener = listener;
    }

    public abstract void show(View anchor);

    protected void onQuickActionClicked(int position) {
        if (listener != null) {
            listener.onQuickActionClicked(this, position);
        }
    }
}
