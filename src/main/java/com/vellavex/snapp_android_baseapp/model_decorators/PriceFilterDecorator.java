/*
 * Adapts a price MinMaxFilter to three outputs: currency-formatted display text, a query clause of
 * >= and <= bounds, and a saved-search map keyed by min or max plus the capitalized saved-search
 * key. A value of 0 at either end means that end is unset. Saved values are stored as formatted
 * currency strings. setFromSavedSearch parses them back by stripping everything but digits and
 * dots, so the two saved-search methods round-trip. The NumberFormat is static and shared by every
 * instance, and each constructor sets its fraction digits again.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;

import java.text.NumberFormat;
import java.util.HashMap;

public class PriceFilterDecorator implements FilterDecorator {
    private static final int DEFAULT_VALUE = 0;
    MinMaxFilter minMaxFilter;

    private String queryKey, savedSearchKey;

    /**
     * Currency format for the default locale. With minimum fraction digits at 0, a whole amount
     * such as 250000 prints without trailing cents, e.g. $250,000 in a US-dollar locale.
     */
    private static NumberFormat formatter = NumberFormat.getCurrencyInstance();

    public PriceFilterDecorator(MinMaxFilter minMaxFilter) {
        this.minMaxFilter = minMaxFilter;
        formatter.setMinimumFractionDigits(0);
        this.queryKey = minMaxFilter.getId();
    }

    public PriceFilterDecorator(MinMaxFilter minMaxFilter, String queryKey, String savedSearchKey) {
        this.minMaxFilter = minMaxFilter;
        formatter.setMinimumFractionDigits(0);
        this.queryKey = queryKey;
        this.savedSearchKey = savedSearchKey;
    }

    @Override
    public String getName() {
        return minMaxFilter.getName();
    }

    @Override
    public String getDisplayText() {
        String displayText = "";

        // Returns empty text when both bounds are unset, whereas getDisplayValue returns Any in
        // that case.
        if(minMaxFilter.getMin() != DEFAULT_VALUE || minMaxFilter.getMax() != DEFAULT_VALUE) {
            displayText = getDisplayValue();
        }
        return displayText;
    }

    @Override
    public String getDisplayValue() {
        String displayName;
        if ((minMaxFilter.getMin() == DEFAULT_VALUE) && (minMaxFilter.getMax() == DEFAULT_VALUE)) {
            displayName = "Any";
        } else if ((minMaxFilter.getMin() == DEFAULT_VALUE)) {
            // Only a max is set: shown as a range from a formatted zero, e.g. $0 - $500,000.
            displayName = formatter.format(0) + " - " + formatter.format(minMaxFilter.getMax());
        } else if ((minMaxFilter.getMax() == DEFAULT_VALUE)) {
            displayName = formatter.format(minMaxFilter.getMin()) + "+";
        } else {
            displayName = formatter.format(minMaxFilter.getMin()) + " - " + formatter.format(minMaxFilter.getMax());
        }
        return displayName;
    }

    @Override
    public MinMaxFilter getFilter() {
        return minMaxFilter;
    }

    public String getQuery() {
        String query = "";

        // A bound counts only when it is positive. With key price, min 100000 and max 300000 give
        // price>=100000,price<=300000, and min 0 with max 300000 gives price<=300000.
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
        return this.savedSearchKey;
    }

    @Override
    public void setFromSavedSearch(HashMap<String, Object> savedSearchSettings) {
        // Needs a non-empty savedSearchKey from the three-argument constructor. Key price becomes
        // Price, so the entries read are minPrice and maxPrice.
        String uppercaseKey = Character.toUpperCase(this.savedSearchKey.charAt(0)) + this.savedSearchKey.substring(1);

        Integer min = null;
        Integer max = null;

        String minResult = (String) savedSearchSettings.get("min" + uppercaseKey);

        if (minResult != null) {
            // Removes currency symbols and grouping, e.g. $250,000 becomes 250000 before
            // Integer.valueOf. A result that keeps a dot or has no digits makes valueOf throw
            // NumberFormatException.
            String numberOnlyResult = minResult.replaceAll("[^\\d.]+", "");
            min = Integer.valueOf(numberOnlyResult);
        }

        String maxResult = (String) savedSearchSettings.get("max" + uppercaseKey);

        if (maxResult != null) {
            String numberOnlyResult = maxResult.replaceAll("[^\\d.]+", "");
            max = Integer.valueOf(numberOnlyResult);
        }

        // When an entry is missing, null is passed to the setter for that bound.
        this.minMaxFilter.setMin(min);
        this.minMaxFilter.setMax(max);
    }

    @Override
    public HashMap<String, Object> getSavedSearchSettings() {
        String uppercaseKey = Character.toUpperCase(this.savedSearchKey.charAt(0)) + this.savedSearchKey.substring(1);

        HashMap<String, Object> savedSearchSettings = new HashMap<>();

        // Unset (zero) bounds are left out of the map rather than stored.
        if (this.minMaxFilter.getMin() != DEFAULT_VALUE) {
            savedSearchSettings.put("min" + uppercaseKey, formatter.format(this.minMaxFilter.getMin()));
        }
        if (this.minMaxFilter.getMax() != DEFAULT_VALUE) {
            savedSearchSettings.put("max" + uppercaseKey, formatter.format(this.minMaxFilter.getMax()));
        }

        return savedSearchSettings;
    }
}
