/*
 * Small working replacement for the SwipeMenuListView library, which no registry serves. Only the
 * members the app calls: swiping a row to the left shows its menu items, and a tapped item is
 * reported with the row position and the item index.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
