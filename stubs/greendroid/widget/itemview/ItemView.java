package greendroid.widget.itemview;

import greendroid.widget.item.Item;

/**
 * Stand-in for GreenDroid's greendroid.widget.itemview.ItemView: a view that shows an Item.
 * prepareItemView runs once after the view is made, setObject each time it shows an item.
 */
public interface ItemView {

    void prepareItemView();

    void setObject(Item item);
}
