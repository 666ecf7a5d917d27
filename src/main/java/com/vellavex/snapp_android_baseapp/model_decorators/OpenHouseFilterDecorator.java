/*
 * Turns an on/off open-house flag into a query clause that limits results to a seven-day window
 * starting today. The wrapped BooleanFilter's value is read on each getQuery call, so a change to
 * the flag shows up in the next query. The display and saved-search methods return null or do
 * nothing, so this decorator supplies no display text and stores nothing for saved searches.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.BooleanFilter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class OpenHouseFilterDecorator implements FilterDecorator {
    private BooleanFilter booleanFilter;
    /**
     * Prefix for the start_at and end_at field names; the one-argument constructor uses the
     * filter's id.
     */
    private String queryKey;

    public OpenHouseFilterDecorator(BooleanFilter booleanFilter) {
        this.booleanFilter = booleanFilter;
        this.queryKey = booleanFilter.getId();
    }

    public OpenHouseFilterDecorator(BooleanFilter booleanFilter, String key) {
        this.booleanFilter = booleanFilter;
        this.queryKey = key;
    }

    @Override
    public String getDisplayText() {
        return null;
    }

    @Override
    public String getDisplayValue() {
        return null;
    }

    @Override
    public String getName() {
        return this.booleanFilter.getName();
    }

    @Override
    public BooleanFilter getFilter() {
        return this.booleanFilter;
    }

    @Override
    public String getQuery() {
        String query = "";

        // When the flag is off, the empty string is returned to mean no clause.
        if (this.booleanFilter.getValue()) {
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            Date weekFromNow;
            Date today = calendar.getTime();
            // today is read before the add because the same Calendar is changed in place. add()
            // carries into the month and year, so a late-December date yields a date in the
            // following January.
            calendar.add(Calendar.DAY_OF_YEAR, 7);
            weekFromNow = calendar.getTime();

            // With key k the result reads k_start_at>=<today>,k_end_at<=<today plus 7 days>, with
            // both dates in yyyy-MM-dd form in the device's default time zone.
            query = this.queryKey + "_start_at>=" + format.format(today) + "," + this.queryKey + "_end_at<=" + format.format(weekFromNow);
        }

        return query;
    }

    @Override
    public String getSavedSearchKey() {
        return null;
    }

    @Override
    public void setFromSavedSearch(HashMap<String, Object> savedSearchSettings) {

    }

    @Override
    public HashMap<String, Object> getSavedSearchSettings() {
        return null;
    }
}
