/*
 * A tap on a cell dismisses the dialog before passing the cell's position to onQuickActionClicked.
 * The dialog window is pinned to the top, with its y offset at the anchor's bottom edge on screen.
 */
package greendroid.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Stand-in for GreenDroid's greendroid.widget.QuickActionGrid: the quick actions in a grid of
 * icons with their titles, in a dialog placed just below the anchor.
 */
public class QuickActionGrid extends QuickActionWidget {

    private static final int COLUMNS = 3;

    private final Context context;

    public QuickActionGrid(Context context) {
        this.context = context;
    }

    @Override
    public void show(View anchor) {
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new ArrayAdapter<QuickAction>(context, 0, quickActions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView != null ? (TextView) convertView : new TextView(context);
                QuickAction action = getItem(position);
                cell.setGravity(Gravity.CENTER);
                cell.setText(action.title);
                cell.setCompoundDrawablesWithIntrinsicBounds(null, action.drawable, null, null);
                return cell;
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(context).setView(grid).create();
        grid.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            onQuickActionClicked(position);
        });

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = location[1] + anchor.getHeight();
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }
}
