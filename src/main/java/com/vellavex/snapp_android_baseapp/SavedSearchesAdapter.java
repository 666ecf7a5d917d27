/*
 * Backs the saved-searches list with an in-memory list that grows only by appended batches and
 * shrinks only by single removals. Rows are inflated once and then recycled, with a ViewHolder
 * cached in each row's tag so that rebinding only sets text. Callers that append must call
 * notifyDataSetChanged themselves, while remove does this internally.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class SavedSearchesAdapter extends BaseAdapter {
    private List<SavedSearch> savedSearches;
    private final BaseFragmentActivity mActivity;
    private LayoutInflater mLayoutInflater = null;

    public SavedSearchesAdapter(BaseFragmentActivity activity) {
        super();
        mActivity = activity;
        this.savedSearches = new ArrayList<SavedSearch>();
        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.savedSearches.size();
    }

    @Override
    public SavedSearch getItem(int position) {
        return this.savedSearches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the saved search's own id rather than its position, so an id stays with its search
        // when earlier rows are removed.
        return this.getItem(position).getId();
    }

    /**
     * The position must be in range; later items shift down by one, and the view is refreshed
     * here.
     */
    public void remove(int position) {
        this.savedSearches.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Appends in order after the existing items and does not notify the list.
     */
    public void addSavedSearches(ArrayList<SavedSearch> newSavedSearches) {
        this.savedSearches.addAll(newSavedSearches);
    }

    @Override
    public View getView(int position, View rowView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        // A null rowView means there is nothing to recycle, so a new row is inflated and its
        // holder is stored in the tag; otherwise the holder stored at that earlier inflation is
        // reused.
        if (rowView == null) {
            rowView = mLayoutInflater.inflate(R.layout.saved_searches_row, null);
            viewHolder = createHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        SavedSearch savedSearch = this.savedSearches.get(position);
        setupRowView(viewHolder, savedSearch);

        return rowView;
    }

    private ViewHolder createHolder(View rowView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title = (TextView) rowView.findViewById(R.id.title);
        viewHolder.totalItems = (CustomTextView) rowView.findViewById(R.id.totalItems);
        viewHolder.updatedItems = (CustomTextView) rowView.findViewById(R.id.updatedItems);
        viewHolder.newItems = (CustomTextView) rowView.findViewById(R.id.newItems);
        viewHolder.details = rowView.findViewById(R.id.details);
        return viewHolder;
    }

    private void setupRowView(ViewHolder viewHolder, SavedSearch savedSearch) {
        // Every field is rewritten on each bind because a recycled row still holds the previous
        // search's values.
        viewHolder.title.setText(savedSearch.getName());

        viewHolder.totalItems.setTextFromNumber(savedSearch.getTotal(), "0");
        viewHolder.newItems.setTextFromNumber(savedSearch.getRecentlyAdded(), "0");
        viewHolder.updatedItems.setTextFromNumber(savedSearch.getRecentlyUpdated(), "0");
    }

    /**
     * Caches a row's child views so that findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView title;
        CustomTextView totalItems;
        CustomTextView updatedItems;
        CustomTextView newItems;
        View details;
    }
}
