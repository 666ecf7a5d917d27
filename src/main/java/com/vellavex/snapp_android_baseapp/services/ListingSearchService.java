/*
 * Runs listing searches by combining the current filter query, a chosen location, an optional
 * saved-search id and a page cursor into each request. A singleton holds all the state: three
 * candidate locations (map, user, agent), which one is in force, the page cursor and totals, and
 * cachedListings. cachedListings collects every page fetched since the last reset. getNewListings
 * clears that list and searches, getListings answers from it when it is non-empty, and pageSearch
 * advances the cursor and appends the next page. A busy flag allows one search at a time, and a
 * failure resets the cursor, page count and collected listings.
 */
package com.vellavex.snapp_android_baseapp.services;

import android.location.Location;

import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.ListingsPage;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListingSearchService {

    /**
     * A search centre plus radius. lat and lng may be null, and the request then omits them while
     * still sending the radius.
     */
    public static class LocationSetting {

        private static Double defaultRadius = 15.0;

        private Double lat;
        private Double lng;
        private Double radius;

        /**
         * No position and the default radius of 15.0, which is the setting used for NO_LOCATION
         * and as the initial currentLocation.
         */
        public LocationSetting() {
            this(null, null, defaultRadius);
        }

        public LocationSetting(Double lat, Double lng) {
            this(lat, lng, defaultRadius);
        }

        /**
         * Takes the coordinates of an Android Location, which must be non-null, together with the
         * default radius.
         */
        public LocationSetting(Location location) {
            this(location.getLatitude(), location.getLongitude(), defaultRadius);
        }

        public LocationSetting(Double lat, Double lng, Double radius) {
            this.lat = lat;
            this.lng = lng;
            this.radius = radius;
        }

        public Double getLat() {
            return this.lat;
        }

        public Double getLng() {
            return this.lng;
        }

        public Double getRadius() {
            return this.radius;
        }
    }

    /**
     * Selectors for setQueryLocation(int), which choose which stored setting the next search uses.
     */
    public static final int AGENT_LOCATION = 0;
    public static final int USER_LOCATION = 1;
    public static final int MAP_LOCATION = 2;
    public static final int NO_LOCATION = 3;

    private static ListingSearchService ourInstance = new ListingSearchService();
    /**
     * Replaces the singleton with a fresh instance, so the page cursor, totals, collected listings
     * and saved-search id all start over. Code that still holds the old instance keeps its old
     * state. The three locations are then stored and one is chosen by priority.
     */
    public static void initInstance(
            LocationSetting mapLocation,
            LocationSetting userLocation,
            LocationSetting agentLocation) {
        ourInstance = new ListingSearchService();
        ourInstance.mapLocation = mapLocation;
        ourInstance.userLocation = userLocation;
        ourInstance.agentLocation = agentLocation;
        ourInstance.setQueryLocation();
    }
    public static ListingSearchService getInstance() {
        return ourInstance;
    }

    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    private boolean executingSearch = false;
    private int currentPage = 1;
    private int totalPages = 0;
    /**
     * Set only by a successful search and not cleared on failure, so after an error it still shows
     * the previous total.
     */
    private int totalResults;

    /**
     * While null, saved_search_id is left out of the request.
     */
    private Integer savedSearchId = null;
    private int perPage = 20;

    public void setSavedSearchId(Integer id) {
        this.savedSearchId = id;
    }

    public void resetSavedSearchId() {
        this.savedSearchId = null;
    }

    /**
     * Grows by one page on each successful search and is emptied by getNewListings or by a
     * failure.
     */
    public ArrayList<Listing> cachedListings = new ArrayList<>();

    private LocationSetting userLocation;
    private LocationSetting mapLocation;
    private LocationSetting agentLocation;
    /**
     * Empty position until initInstance or a setQueryLocation call picks one of the stored
     * settings.
     */
    private LocationSetting currentLocation = new LocationSetting();

    public LocationSetting getQueryLocation() {
        return currentLocation;
    }

    public void setCurrentPage (int page) { currentPage = page; }
    public void setPerPage(int per_page) { perPage = per_page; }
    public void setUserLocation(LocationSetting location) { userLocation = location; }
    public void setMapLocation(LocationSetting location) { mapLocation = location; }
    /**
     * Copies the chosen reference at call time, so a later setMapLocation does not change the
     * active location until it is selected again. A value outside the four constants leaves
     * currentLocation unchanged.
     */
    public void setQueryLocation(int locationType) {
        switch (locationType) {
            case AGENT_LOCATION:
                currentLocation = agentLocation;
                break;
            case USER_LOCATION:
                currentLocation = userLocation;
                break;
            case MAP_LOCATION:
                currentLocation = mapLocation;
                break;
            case NO_LOCATION:
                currentLocation = new LocationSetting();
                break;
        }
    }

    /**
     * Priority is map, then user, then agent; agentLocation is taken whatever its value once the
     * other two are null.
     */
    public void setQueryLocation() {
        if (mapLocation != null)
            currentLocation = mapLocation;
        else if (userLocation != null)
            currentLocation = userLocation;
        else
            currentLocation = agentLocation;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalResults() { return this.totalResults; }

    public int pagesLeft() {
        return totalPages - currentPage;
    }

    public String getQuery() {
        return QueryService.getQueryFromCurrentFilters();
    }

    /**
     * Clears the collected listings but not currentPage, so callers reset the page with
     * setCurrentPage when they need to start from page 1.
     */
    public void getNewListings(Callback<ArrayList<Listing>> cb) {
        cachedListings.clear();
        executeSearch(cb);
    }

    /**
     * A non-empty cache is returned whole, holding every page collected so far, with a null
     * Response and no request.
     */
    public void getListings(Callback<ArrayList<Listing>> cb) {
        if (cachedListings.isEmpty())
            executeSearch(cb);
        else
            cb.success(cachedListings, null);
    }

    /**
     * While a search is running the call is dropped and the page stays.
     */
    public void pageSearch(Callback<ArrayList<Listing>> cb) {
        if (!executingSearch) {
            currentPage++;
        }
        executeSearch(cb);
    }

    private void executeSearch(final Callback<ArrayList<Listing>> cb) {
        Callback<ListingsPage> callBack = new Callback<ListingsPage>() {
            @Override
            public void success(ListingsPage listingsPage, Response response) {
                totalPages = listingsPage.getTotalPages();
                totalResults = listingsPage.getTotalEntries();
                // All pages are appended to the cache, but the caller receives only the page just
                // fetched.
                cachedListings.addAll(listingsPage.getListings());
                executingSearch = false;
                cb.success(listingsPage.getListings(), response);
            }
            @Override
            public void failure(RetrofitError error) {
                // Failure also empties the cache, so the next getListings call goes to the server.
                totalPages = 0;
                currentPage = 1;
                cachedListings.clear();
                executingSearch = false;
                cb.failure(error);
            }
        };
        // A second call made while a search is in flight is dropped, and its callback is never
        // invoked.
        if (!executingSearch) {
            executingSearch = true;
            String query = getQuery();
            // an empty query is left out of the request
            if (query.isEmpty())
                query = null;
            apiService.getListings(
                    query,
                    currentLocation.getLat(),
                    currentLocation.getLng(),
                    currentLocation.getRadius(),
                    savedSearchId,
                    DateTimeService.getLocalTimezoneOffset(),
                    currentPage,
                    perPage,
                    callBack
            );
        }
    }
}
