/*
 * Turns one free-text location search into a query of alternatives joined by ||. Any non-empty
 * value yields an address/state/city match clause. getQuery then adds any five-digit zip matches.
 * When the text contains a comma followed by a space, it also adds city-and-state and
 * zipcode-and-state pairs built from the first two parts. The text is saved and restored as a
 * single entry under savedSearchKey, and empty text produces no query, no display text and no
 * saved entry.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import android.text.TextUtils;

import com.vellavex.snapp_android_baseapp.models.Filter;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSearchFilterDecorator implements FilterDecorator {
    private SingleChoiceFilter textSearchFilter;
    private String savedSearchKey;

    public TextSearchFilterDecorator(SingleChoiceFilter singleChoiceFilter, String savedSearchKey) {
        this.textSearchFilter = singleChoiceFilter;
        this.savedSearchKey = savedSearchKey;
    }

    @Override
    public String getDisplayText() {
        String displayText = "";

        if (!this.textSearchFilter.getValue().isEmpty()) {
            displayText = getDisplayValue();
        }

        return displayText;
    }

    @Override
    public String getDisplayValue() {
        return this.textSearchFilter.getValue();
    }

    @Override
    public String getName() {
        return this.textSearchFilter.getName();
    }

    @Override
    public Filter getFilter() {
        return this.textSearchFilter;
    }

    @Override
    public String getQuery() {
        List<String> queryBlocks = new ArrayList<>();
        String query = "";

        if (!this.textSearchFilter.getValue().isEmpty()) {
            // The raw value goes into all three fields unchanged and is not lowercased.
            queryBlocks.add("address~\"" + this.textSearchFilter.getValue() + "\"||state~\"" + this.textSearchFilter.getValue() + "\"||city~\"" + this.textSearchFilter.getValue() + "\"");
            queryBlocks.add(zipcodeQuery());
            queryBlocks.add(cityStateQuery());
            queryBlocks.add(zipcodeStateQuery());
            // The helper methods return an empty string when they find nothing, so empty blocks
            // are dropped here to avoid empty alternatives. For example, Springfield alone leaves
            // only the first block.
            queryBlocks.removeAll(Collections.singleton(null));
            queryBlocks.removeAll(Collections.singleton(""));
            // For 12345, IL the blocks are the address block, zipcode~"12345",
            // (city~"12345"&&state~"IL") and (zipcode~"12345"&&state~"IL").
            query = TextUtils.join("||", queryBlocks);
        }
        return query;
    }

    @Override
    public String getSavedSearchKey() {
        return this.savedSearchKey;
    }

    @Override
    public void setFromSavedSearch(HashMap<String, Object> savedSearchSettings) {
        String result = (String) savedSearchSettings.get(this.savedSearchKey);
        this.textSearchFilter.setValue(result);
    }

    @Override
    public HashMap<String, Object> getSavedSearchSettings() {
        HashMap<String, Object> savedSearchSettings = new HashMap<>();

        if (!this.textSearchFilter.getValue().isEmpty()) {
            savedSearchSettings.put(this.savedSearchKey, this.textSearchFilter.getValue());
        }

        return savedSearchSettings;
    }

    private String zipcodeQuery() {
        // Word boundaries keep longer digit runs out, so 123456 gives no match while 12345-6789
        // yields 12345. Each match becomes its own alternative.
        Pattern pattern = Pattern.compile("\\b([0-9]{5})\\b");
        Matcher matcher = pattern.matcher(this.textSearchFilter.getValue());
        List<String> baseQuery = new ArrayList<>();
        while (matcher.find()) {
            String result = matcher.group(1);
            baseQuery.add("zipcode~\"" + result + "\"");
        }

        return TextUtils.join("||", baseQuery);
    }

    private String cityStateQuery() {
        // Splits only on a comma followed by a space. Springfield,IL without the space stays one
        // part and yields no pair, and any parts after the second are ignored.
        String[] values = this.textSearchFilter.getValue().split(", ");
        String query = "";
        if (values.length > 1) {
            query = "(city~\"" + values[0] + "\"&&state~\"" + values[1] + "\")";
        }

        return query;
    }

    private String zipcodeStateQuery() {
        String[] values = this.textSearchFilter.getValue().split(", ");
        String query = "";
        if (values.length > 1) {
            // Uses the same split as cityStateQuery, but matches the first part against zipcode.
            query = "(zipcode~\"" + values[0] + "\"&&state~\"" + values[1] + "\")";
        }

        return query;
    }
}
