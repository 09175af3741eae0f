package greendroid.widget.item;

/**
 * Stand-in for GreenDroid's greendroid.widget.item.Item: the base of list items that an
 * ItemView shows. The app's items carry their own fields; the app calls nothing on the base.
 */
public abstract class Item {
}
