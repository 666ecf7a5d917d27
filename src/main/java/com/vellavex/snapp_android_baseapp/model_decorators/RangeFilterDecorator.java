/*
 * Adapts a numeric MinMaxFilter into display text with optional units and a query clause of >= and
 * <= bounds. A value of 0 at either end means that end is unset. Saved searches are read back from
 * min and max entries under the capitalized saved-search key, stored as plain integer strings.
 * getDisplayText, getSavedSearchKey and getSavedSearchSettings return null.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;

import java.util.HashMap;

public class RangeFilterDecorator implements FilterDecorator {
    MinMaxFilter minMaxFilter;
    private String queryKey;
    private String savedSearchKey;
    /**
     * Optional suffix placed after a space following each shown number; when null, numbers are
     * shown bare.
     */
    private String units;

    public RangeFilterDecorator (MinMaxFilter minMaxFilter, String queryKey, String savedSearchKey) {
        this.minMaxFilter = minMaxFilter;
        this.queryKey = queryKey;
        this.savedSearchKey = savedSearchKey;
    }

    public RangeFilterDecorator (MinMaxFilter minMaxFilter, String queryKey, String savedSearchKey, String units) {
        // Delegates to the three-argument constructor, so only units is set here.
        this(minMaxFilter, queryKey, savedSearchKey);

        this.units = units;
    }

    public String getName() {
        return minMaxFilter.getName();
    }

    private String valueWithUnits(int value) {
        String valueWUnits = Integer.toString(value);
        if (this.units != null) {
            // e.g. 1500 with units sqft gives 1500 sqft.
            valueWUnits += " " + this.units;
        }

        return valueWUnits;
    }

    @Override
    public String getDisplayText() {
        return null;
    }

    @Override
    public String getDisplayValue() {
        String displayName;
        if ((minMaxFilter.getMin() == 0) && (minMaxFilter.getMax() == 0)) {
            displayName = "Any";
        } else if ((minMaxFilter.getMin() == 0)) {
            // Only a max is set: shown as an upper bound, e.g. <3 when there are no units.
            displayName = "<" + valueWithUnits(minMaxFilter.getMax());
        } else if ((minMaxFilter.getMax() == 0)) {
            // Only a min is set: e.g. 2+.
            displayName = valueWithUnits(minMaxFilter.getMin()) + "+";
        } else {
            displayName = valueWithUnits(minMaxFilter.getMin()) + " - " + valueWithUnits(minMaxFilter.getMax());
        }
        return displayName;
    }

    @Override
    public MinMaxFilter getFilter() {
        return minMaxFilter;
    }

    public String getQuery() {
        String query = "";

        // Only positive bounds produce a clause, as in the price decorator; e.g. key beds with min
        // 2 and max 0 gives beds>=2.
        if(minMaxFilter.getMin() > 0 && minMaxFilter.getMax() > 0) {
            query = queryKey + ">=" + minMaxFilter.getMin() + "," + queryKey + "<=" + minMaxFilter.getMax();
        } else if (minMaxFilter.getMin() > 0) {
            query = queryKey + ">=" + minMaxFilter.getMin();
        } else if (minMaxFilter.getMax() > 0) {
            query = queryKey + "<=" + minMaxFilter.getMax();
        }

        return query;
    }

    @Override
    public String getSavedSearchKey() {
        return null;
    }

    @Override
    public void setFromSavedSearch(HashMap<String, Object> savedSearchSettings) {
        // Needs a non-empty savedSearchKey; key beds gives the entries minBeds and maxBeds.
        String uppercaseKey = Character.toUpperCase(this.savedSearchKey.charAt(0)) + this.savedSearchKey.substring(1);

        Integer min = null;
        Integer max = null;

        String minResult = (String) savedSearchSettings.get("min" + uppercaseKey);

        if (minResult != null) {
            // Values are parsed as-is, so they must be plain integer strings such as 2. A string
            // with symbols or commas throws NumberFormatException.
            min = Integer.valueOf(minResult);
        }

        String maxResult = (String) savedSearchSettings.get("max" + uppercaseKey);

        if (maxResult != null) {
            max = Integer.valueOf(maxResult);
        }

        // When an entry is missing, null is passed to the setter for that bound.
        this.minMaxFilter.setMin(min);
        this.minMaxFilter.setMax(max);
    }

    @Override
    public HashMap<String, Object> getSavedSearchSettings() {
        return null;
    }
}
