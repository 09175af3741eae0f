package com.dalbelio.adapter.item;

import android.content.Context;
import android.view.View;

/**
 * One row of a TLListLayout. A subclass names its layout, finds the child views of a freshly
 * inflated row once (getViewElement) and binds its data to a row on every draw (makeView). The
 * adapter calls the ...ToAdapter forms, which a subclass may override to wrap its row in another
 * one (see TLFlashableItem).
 */
public abstract class TLItem {

    /**
     * Key used to find the item again, e.g. by TLListLayout.getListView().getItemById.
     */
    public String id;
    /**
     * Number shown on the row's badge; zero or less hides it.
     */
    public int badgeCount;

    /**
     * Kept for subclasses that need resources at bind time, for example the formatted comment
     * count in YoutubeItem.
     */
    private Context context;
    /**
     * Free slot for the caller. This class never reads it.
     */
    private Object tag;

    /**
     * Marker for the holder of a row's child views, kept with the row while it is reused.
     */
    public interface ViewElement {
    }

    public TLItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * getViewElement runs once per inflated row and makeView on every bind. makeView must
     * therefore set every view state it changes, since the row may last have shown another item.
     */
    public abstract int getLayoutId();

    public abstract ViewElement getViewElement(int position, View rowView);

    public abstract View makeView(int position, View rowView, ViewElement viewElement);

    /**
     * The adapter calls these forms. A subclass that wraps its row overrides these and leaves the
     * plain ones to the wrapped item.
     */
    public int getLayoutIdToAdapter() {
        return getLayoutId();
    }

    public ViewElement getViewElementToAdapter(int position, View rowView) {
        return getViewElement(position, rowView);
    }

    public View makeViewToAdapter(int position, View rowView, ViewElement viewElement) {
        return makeView(position, rowView, viewElement);
    }

}
