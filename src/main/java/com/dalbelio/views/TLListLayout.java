package com.dalbelio.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.adapter.item.TLFlashableItem;
import com.dalbelio.adapter.item.TLItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of TLItems: each item inflates and binds its own row through its ...ToAdapter methods.
 * Items added or removed show after notifyDataSetChanged. While the empty view is on, a text
 * takes the list's place whenever it holds no item.
 */
public class TLListLayout extends FrameLayout implements AdapterView.OnItemClickListener {

    public interface OnItemClickListener {
        /**
         * @return true when the tap changed items of the list, which is then redrawn
         */
        boolean onItemClick(View view, int position, long id, TLItem item);
    }

    private final ArrayList<TLItem> data = new ArrayList<TLItem>();
    private final TLListView listView;
    private final TextView emptyView;
    private final ItemAdapter adapter = new ItemAdapter();
    private OnItemClickListener listener;
    /**
     * Item to flash the next time its row is bound (setSelection with animate).
     */
    private TLFlashableItem flashItem;

    public TLListLayout(Context context) {
        this(context, null);
    }

    public TLListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list view gets the same data list, not a copy, so getItemById sees every add and
        // remove at once.
        listView = new TLListView(context, data);
        // Transparent, so the screen's background image shows between the rows.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnItemClickListener(this);
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        emptyView = new TextView(context);
        emptyView.setText(R.string.views_empty_list);
        emptyView.setGravity(Gravity.CENTER);
        // Starts GONE; once set as the list's empty view, ListView shows and hides it as the
        // adapter fills and empties.
        emptyView.setVisibility(View.GONE);
        addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        listView.setAdapter(adapter);
        // The list starts with no item, so the empty text shows until items are added and
        // notified.
        showEmptyView();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TLListView getListView() {
        return listView;
    }

    /**
     * The list itself, not a copy: changes to it show after notifyDataSetChanged.
     */
    public ArrayList<TLItem> getData() {
        return data;
    }

    public TLItem getItem(int index) {
        return data.get(index);
    }

    public void addItem(TLItem item) {
        data.add(item);
    }

    public void addItem(int index, TLItem item) {
        data.add(index, item);
    }

    public void removeItem(int index) {
        data.remove(index);
    }

    public void clear() {
        data.clear();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a view under the last row. It is wrapped in a holder, so that the view collapses
     * when it is set GONE.
     */
    public void addFooterView(View view) {
        FrameLayout holder = new FrameLayout(getContext());
        holder.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Added as not selectable, so a tap on the footer is not passed on as an item click.
        listView.addFooterView(holder, null, false);
    }

    public void showEmptyView() {
        listView.setEmptyView(emptyView);
    }

    public void hideEmptyView() {
        listView.setEmptyView(null);
        // Unsetting the empty view leaves the text as it was, so it is hidden here or it would
        // stay over the list.
        emptyView.setVisibility(View.GONE);
    }

    public void setSelection(int index) {
        setSelection(index, false);
    }

    /**
     * Scrolls to the item at index; a negative or too large index does nothing. With animate, a
     * TLFlashableItem flashes once its row is drawn.
     */
    public void setSelection(int index, boolean animate) {
        if (index < 0 || index >= data.size()) {
            return;
        }
        // ListView positions count header views first: with one header, item 0 is at position 1.
        listView.setSelection(index + listView.getHeaderViewsCount());
        TLItem item = data.get(index);
        if (animate && item instanceof TLFlashableItem) {
            flashItem = (TLFlashableItem) item;
            // Rebinds the rows so that getView meets flashItem on the item's row.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Back from list position to item index: a header gives a negative index and the footer
        // gives data.size(). Both are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (listener == null || index < 0 || index >= data.size()) {
            return;
        }
        if (listener.onItemClick(view, index, id, data.get(index))) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The list view of a TLListLayout, which can find an item by its id.
     */
    public static class TLListView extends ListView {

        private final List<TLItem> data;

        public TLListView(Context context, List<TLItem> data) {
            super(context);
            this.data = data;
        }

        /**
         * @return the first item whose id equals the given one, or null
         */
        public TLItem getItemById(String id) {
            for (TLItem item : data) {
                // TextUtils.equals treats two nulls as equal, so a null id finds the first item
                // without an id.
                if (TextUtils.equals(item.id, id)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * What a row keeps while it is reused: the item class that inflated it and its child views.
     */
    private static class RowTag {
        Class<?> type;
        TLItem.ViewElement element;
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes when rows before it are added or removed.
            return position;
        }

        /**
         * A recycled row is reused only by an item of the class that inflated it, since the row's
         * layout and child views belong to that class.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TLItem item = data.get(position);
            View row = convertView;
            RowTag tag = row == null ? null : (RowTag) row.getTag();
            // Exact class, not instanceof: a subclass with its own layout inflates its own rows.
            if (tag == null || tag.type != item.getClass()) {
                row = LayoutInflater.from(getContext()).inflate(item.getLayoutIdToAdapter(), parent, false);
                tag = new RowTag();
                tag.type = item.getClass();
                // The view element is made once per inflated row and reused on every later bind of
                // that row.
                tag.element = item.getViewElementToAdapter(position, row);
                row.setTag(tag);
            }
            // The view makeViewToAdapter returns is the one the list shows, even when it is not
            // the recycled row.
            row = item.makeViewToAdapter(position, row, tag.element);

            if (item == flashItem) {
                // Cleared before posting, so the item flashes once, not again on each later bind
                // of its row.
                final TLFlashableItem flashing = flashItem;
                flashItem = null;
                // Posted so the animation starts after the row has been laid out and drawn.
                row.post(new Runnable() {
                    @Override
                    public void run() {
                        flashing.startAnimation();
                    }
                });
            }
            return row;
        }
    }

}
