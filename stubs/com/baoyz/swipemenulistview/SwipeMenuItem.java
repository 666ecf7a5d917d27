/*
 * Small working replacement for the SwipeMenuListView library, which no registry serves. Only the
 * members the app calls: swiping a row to the left shows its menu items, and a tapped item is
 * reported with the row position and the item index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    Drawable background;
    int width;
    int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
