/*
 * Represents a saved listing search mapped to JSON keys by @SerializedName: its name, query text
 * and app id, an optional center point with radius, a free-form settings map and result counters.
 * Callers fill in a new search through the setters, while id, createdAt and the counters come only
 * from JSON or a parcel. getQueryLocation turns the stored point and radius into a
 * LocationSetting. writeToParcel and the protected constructor handle the fields in the same
 * order.
 */
package com.vellavex.snapp_android_baseapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;

import java.util.Date;
import java.util.HashMap;

public class SavedSearch implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("app_id")
    private int appId;

    @SerializedName("name")
    private String name;

    @SerializedName("query")
    private String query;

    @SerializedName("created_at")
    private Date createdAt;

    /**
     * Boxed so an unset coordinate stays null; getQueryLocation treats null in either coordinate
     * as no location.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lng")
    private Double lng;

    /**
     * A whole-number radius, widened to double when getQueryLocation builds a LocationSetting.
     */
    @SerializedName("radius")
    private int radius;

    /**
     * Values are arbitrary objects; because the map goes through writeSerializable, every value
     * must itself be Serializable or parcelling fails.
     */
    @SerializedName("settings")
    private HashMap<String, Object> settings;

    @SerializedName("total")
    private int total;

    @SerializedName("recently_added")
    private int recentlyAdded;

    @SerializedName("recently_updated")
    private int recentlyUpdated;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public int getRecentlyAdded() {
        return recentlyAdded;
    }

    public int getRecentlyUpdated() {
        return recentlyUpdated;
    }

    public HashMap<String, Object> getSettings() { return settings; }

    public void setSettings(HashMap<String, Object> settings) { this.settings = settings; }

    public void setQuery(String query) { this.query = query; }

    public void setAppId(int appId) { this.appId = appId; }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Returns null unless both coordinates are set, so callers must check for null. With lat 40.7,
     * lng -74.0 and radius 5 the result is LocationSetting(40.7, -74.0, 5.0); with lat 40.7 and
     * lng null it is null.
     */
    public ListingSearchService.LocationSetting getQueryLocation() {
        ListingSearchService.LocationSetting locationSetting = null;

        if(lat != null && lng != null) {
            locationSetting = new ListingSearchService.LocationSetting(lat, lng, (double) radius);
        }

        return locationSetting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The format is positional, so the constructor below must read these fields in the same
        // order.
        dest.writeInt(this.id);
        dest.writeInt(this.appId);
        dest.writeString(this.name);
        dest.writeString(this.query);
        // -1 marks a null createdAt, and the constructor turns it back into null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeValue(this.lat);
        dest.writeValue(this.lng);
        dest.writeInt(this.radius);
        dest.writeSerializable(this.settings);
        dest.writeInt(this.total);
        dest.writeInt(this.recentlyAdded);
        dest.writeInt(this.recentlyUpdated);
    }

    public SavedSearch() {
    }

    protected SavedSearch(Parcel in) {
        this.id = in.readInt();
        this.appId = in.readInt();
        this.name = in.readString();
        this.query = in.readString();
        long tmpcreatedAt = in.readLong();
        this.createdAt = tmpcreatedAt == -1 ? null : new Date(tmpcreatedAt);
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lng = (Double) in.readValue(Double.class.getClassLoader());
        this.radius = in.readInt();
        // readSerializable returns a Serializable, so the unchecked cast relies on the parcel
        // holding the HashMap that writeToParcel stored.
        this.settings = (HashMap<String, Object>) in.readSerializable();
        this.total = in.readInt();
        this.recentlyAdded = in.readInt();
        this.recentlyUpdated = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild SavedSearch objects, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<SavedSearch> CREATOR = new Parcelable.Creator<SavedSearch>() {
        @Override
        public SavedSearch createFromParcel(Parcel source) {
            return new SavedSearch(source);
        }

        @Override
        public SavedSearch[] newArray(int size) {
            return new SavedSearch[size];
        }
    };
}
