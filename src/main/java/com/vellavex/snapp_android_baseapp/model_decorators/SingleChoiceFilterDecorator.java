/*
 * Wraps a SingleChoiceFilter whose value is a string, where the empty string means no choice. That
 * value drives the display text, a ~ query clause with the value lowercased and quoted, and a
 * one-entry saved-search map under savedSearchKey, which setFromSavedSearch reads back. Every
 * method here calls methods on getValue() and so assumes it is not null.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

import java.util.HashMap;

public class SingleChoiceFilterDecorator implements FilterDecorator {
    private SingleChoiceFilter singleChoiceFilter;
    /**
     * savedSearchKey stays null when the one-argument constructor is used, and queryKey then falls
     * back to the filter id.
     */
    private String queryKey, savedSearchKey;

    public SingleChoiceFilterDecorator(SingleChoiceFilter singleChoiceFilter) {
        this.singleChoiceFilter = singleChoiceFilter;
        this.queryKey = singleChoiceFilter.getId();
    }

    public SingleChoiceFilterDecorator(SingleChoiceFilter singleChoiceFilter, String queryKey, String savedSearchKey) {
        this.singleChoiceFilter = singleChoiceFilter;
        this.queryKey = queryKey;
        this.savedSearchKey = savedSearchKey;
    }

    public String getDisplayText() {
        String displayText = "";

        if (!singleChoiceFilter.getValue().isEmpty()) {
            // The value comes before the name, e.g. value 3 and name Beds give 3 Beds.
            displayText = getDisplayValue() + " " + singleChoiceFilter.getName();
        }

        return displayText;
    }

    public String getDisplayValue() {
        String displayValue = singleChoiceFilter.getValue();

        if (displayValue.isEmpty()) {
            displayValue = "Any";
        }

        return displayValue;
    }

    @Override
    public String getName() {
        return singleChoiceFilter.getName();
    }

    @Override
    public SingleChoiceFilter getFilter() {
        return singleChoiceFilter;
    }

    public String getQuery() {
        String query = "";

        if (!singleChoiceFilter.getValue().isEmpty()) {
            // Key type with value Condo gives type~"condo".
            query = queryKey + "~\"" + singleChoiceFilter.getValue().toLowerCase() + "\"";
        }

        return query;
    }

    @Override
    public String getSavedSearchKey() {
        return savedSearchKey;
    }

    @Override
    public void setFromSavedSearch(HashMap<String, Object> savedSearchSettings) {
        // A missing key yields null, which is passed to setValue unchanged.
        String result = (String) savedSearchSettings.get(this.savedSearchKey);
        this.singleChoiceFilter.setValue(result);
    }

    @Override
    public HashMap<String, Object> getSavedSearchSettings() {
        HashMap<String, Object> savedSearchSettings = new HashMap<>();

        // No entry is stored when no choice is made.
        if (!this.singleChoiceFilter.getValue().isEmpty()) {
            savedSearchSettings.put(this.savedSearchKey, this.singleChoiceFilter.getValue());
        }

        return savedSearchSettings;
    }
}
