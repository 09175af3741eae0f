/*
 * Provides the shared row handling for the map list. Section and place items inflate the same
 * layout, and getViewElement collects every child view of both kinds into one holder. makeView is
 * left to the subclasses, which choose which half to show.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.views.TLBadgeView;

/**
 * Base of the map list rows. One layout holds both kinds: a section header (sectionView) and a
 * place (elementView); each subclass shows its own part.
 */
public abstract class MapListItem extends TLItem {

    public MapListItem(Context context) {
        super(context);
    }

    /**
     * Holds the views for both row kinds, so any item can bind a recycled row no matter which kind
     * drew it before.
     */
    public class MapListViewElement implements ViewElement {
        public View indicator;
        public TextView rightText;
        public TextView sectionView;
        public View elementView;
        public TextView title;
        public TextView address1;
        public TextView address2;
        public TLBadgeView badge;
    }

    @Override
    public int getLayoutId() {
        return R.layout.row_map_list;
    }

    /**
     * Unlike the other rows, no colours or placeholder are set here; subclasses style the views in
     * makeView.
     */
    @Override
    public ViewElement getViewElement(int position, View rowView) {
        MapListViewElement element = new MapListViewElement();
        element.indicator = rowView.findViewById(R.id.indicator);
        element.rightText = (TextView) rowView.findViewById(R.id.right_text);
        element.sectionView = (TextView) rowView.findViewById(R.id.section_view);
        element.elementView = rowView.findViewById(R.id.element_view);
        element.title = (TextView) rowView.findViewById(R.id.title);
        element.address1 = (TextView) rowView.findViewById(R.id.address1);
        element.address2 = (TextView) rowView.findViewById(R.id.address2);
        element.badge = (TLBadgeView) rowView.findViewById(R.id.badge);
        return element;
    }

}
