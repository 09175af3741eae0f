/*
 * Draws a section header in the shared map-list row, hiding the place part and showing the title
 * on the navigation bar colour.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.view.View;

import com.dalbelio.configuration.Theme;

/**
 * Header row of a group of places in the map list, showing the group's title.
 */
public class MapListSectionItem extends MapListItem {

    public String title;

    public MapListSectionItem(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    public View makeView(int position, View rowView, ViewElement viewElement) {
        MapListViewElement element = (MapListViewElement) viewElement;
        rowView.setBackgroundColor(Theme.navigationBarTint);
        // Hides the place half explicitly, since the recycled row may last have shown a place.
        element.elementView.setVisibility(View.GONE);
        element.sectionView.setVisibility(View.VISIBLE);
        element.sectionView.setText(title);
        return rowView;
    }

}
