/*
 * Small working replacement for the SwipeMenuListView library, which no registry serves. Only the
 * members the app calls: swiping a row to the left shows its menu items, and a tapped item is
 * reported with the row position and the item index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Wraps each adapter row in a MenuRow: the row's own view, then a hidden strip of item views built
 * by the menu creator. A left swipe is one released farther than the touch slop and more sideways
 * than vertical. It cancels the row click and shows the strip at once, unlike the library, whose
 * menu slides open with the finger. A tapped item passes its row position and index to the
 * listener, and the strip hides again unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = downX - ev.getX();
            if (downPosition != INVALID_POSITION && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(ev.getY() - downY) < dx) {
                // A left swipe opens the row's menu instead of clicking the row.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                View row = getChildAt(downPosition - getFirstVisiblePosition());
                if (row instanceof MenuRow) {
                    ((MenuRow) row).menuView.setVisibility(VISIBLE);
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's own view, then its menu, hidden until the row is swiped. */
    private class MenuRow extends LinearLayout {
        final LinearLayout menuView;

        MenuRow(final int position, View content) {
            super(SwipeMenuListView.this.getContext());
            setOrientation(HORIZONTAL);
            addView(content, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            menuView = new LinearLayout(getContext());
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (menuCreator == null) {
                return;
            }
            final SwipeMenu menu = new SwipeMenu(getContext());
            menuCreator.create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setBackground(item.background);
                if (item.icon != 0) {
                    itemView.setImageResource(item.icon);
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            menuView.setVisibility(GONE);
                        }
                    }
                });
                menuView.addView(itemView, new LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return new MenuRow(position, adapter.getView(position, null, parent));
        }

        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return 0; }
        @Override public int getViewTypeCount() { return 1; }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
