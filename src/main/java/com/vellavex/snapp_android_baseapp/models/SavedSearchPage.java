/*
 * Holds one page of saved searches parsed from JSON: total_pages gives the page count and
 * saved_searches gives this page's entries, which stays null if the key is missing.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SavedSearchPage {
    @SerializedName("total_pages")
    private int totalPages;

    @SerializedName("saved_searches")
    private ArrayList<SavedSearch> savedSearches;

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<SavedSearch> getSavedSearches() {
        return savedSearches;
    }
}
