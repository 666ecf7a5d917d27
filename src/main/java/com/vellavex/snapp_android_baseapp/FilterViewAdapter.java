/*
 * Backs a list of filter rows from an array of FilterAdapter pairs, each joining a FilterDecorator
 * with the FilterDialog that edits it. getView fills a row with the decorator's name and display
 * value and makes a tap show the paired dialog with this adapter as its listener. When the dialog
 * reports Apply, notifyDataSetChanged makes the list rebind its rows, so getView reads the
 * decorator again and the new value appears. The adapter keeps no value of its own; the dialogs
 * and decorators share the filter objects.
 */
package com.vellavex.snapp_android_baseapp;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.dialogs.FilterDialog;
import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;

/**
 * One row per filter with its name and current value. Tapping a row opens the filter's dialog,
 * and the row shows the new value once the dialog has saved it.
 */
public class FilterViewAdapter extends BaseAdapter implements FilterDialog.FilterDialogListener {

    /**
     * Pairs a decorated filter with the dialog that edits it.
     */
    public static class FilterAdapter {
        /**
         * Gives the row its name and display value; read again on every bind.
         */
        private FilterDecorator filterWrapper;
        /**
         * Shown on a tap; it gets this adapter as its listener just before it is shown.
         */
        private FilterDialog dialog;

        public FilterAdapter(FilterDecorator filterWrapper, FilterDialog dialog) {
            this.filterWrapper = filterWrapper;
            this.dialog = dialog;
        }

        public FilterDecorator getFilterWrapper() {
            return filterWrapper;
        }
    }

    private final FragmentActivity mActivity;
    private final FilterAdapter[] mFilterAdapters;

    public FilterViewAdapter(FragmentActivity activity, FilterAdapter[] filterAdapters) {
        mActivity = activity;
        mFilterAdapters = filterAdapters;
    }

    @Override
    public int getCount() {
        return mFilterAdapters.length;
    }

    @Override
    public FilterAdapter getItem(int position) {
        return mFilterAdapters[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            rowView = LayoutInflater.from(mActivity).inflate(R.layout.listview_row, parent, false);
        }
        // Rows are recycled, so a reused rowView still carries the listener of the filter it
        // showed before; the listener is replaced on every bind, not only on inflate.
        final FilterAdapter filterAdapter = getItem(position);
        ((TextView) rowView.findViewById(R.id.textView1)).setText(filterAdapter.filterWrapper.getName());
        ((TextView) rowView.findViewById(R.id.detailTextView)).setText(filterAdapter.filterWrapper.getDisplayValue());
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterAdapter.dialog.setListener(FilterViewAdapter.this);
                // The filter's name is used as the fragment tag.
                filterAdapter.dialog.show(mActivity.getSupportFragmentManager(), filterAdapter.filterWrapper.getName());
            }
        });
        return rowView;
    }

    @Override
    public void onDialogPositiveClick(String value) {
        // The value is not used: rebinding reads the saved value back from each decorator.
        notifyDataSetChanged();
    }
}
