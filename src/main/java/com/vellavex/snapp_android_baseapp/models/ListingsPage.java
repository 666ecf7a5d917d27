/*
 * Holds one page of listing results parsed from JSON: total_pages and total_entries give the
 * overall counts, and listings holds this page's items, which stays null if the key is absent.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class ListingsPage {
    @SerializedName("total_pages")
    private int totalPages;

    @SerializedName("total_entries")
    private int totalEntries;

    @SerializedName("listings")
    private ArrayList<Listing> listings;

    public ListingsPage() {

    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalEntries() {
        return totalEntries;
    }

    public ArrayList<Listing> getListings() {
        return listings;
    }
}
