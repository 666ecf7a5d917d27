/*
 * Small working replacement for the SwipeMenuListView library, which no registry serves. Only the
 * members the app calls: swiping a row to the left shows its menu items, and a tapped item is
 * reported with the row position and the item index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
