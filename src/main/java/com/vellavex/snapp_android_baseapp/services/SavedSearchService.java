/*
 * Wraps one SavedSearch record together with the filter decorators that describe it, and sends
 * create and delete requests for it to the remote API. One constructor starts from a stored search
 * and rebuilds decorators from its settings map; the other starts from decorators and builds a new
 * SavedSearch from their merged settings, their query, the app id and the current query location.
 * create sends only when the name and settings are non-empty, while delete always sends. Both
 * requests carry the token from UserService and relay the result to the caller's callback.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.factories.FilterDecoratorFactory;
import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;
import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SavedSearchService {

    private SavedSearch savedSearch;
    private FilterDecorator[] decoratedFilters;
    /**
     * Static, so every instance shares one client, created once when the class loads.
     */
    private static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public SavedSearchService(SavedSearch savedSearch) {
        this.savedSearch = savedSearch;
        // Rebuilding the decorators here lets saveFilters later apply this stored search to the
        // filters.
        this.decoratedFilters = this.decoratedFiltersFromSettings(savedSearch.getSettings());
    }

    public SavedSearchService(String name, FilterDecorator[] decoratedFilters) {
        HashMap<String, Object> savedSearchSettings = new HashMap<>();
        for (FilterDecorator filterDecorator : decoratedFilters) {
            // putAll merges the maps, so on a duplicate key the later decorator in the array wins.
            savedSearchSettings.putAll(filterDecorator.getSavedSearchSettings());
        }
        SavedSearch newSavedSearch = new SavedSearch();
        newSavedSearch.setName(name);
        newSavedSearch.setSettings(savedSearchSettings);
        // The query is derived from the same decorators that supplied the settings, so the two
        // describe the same search.
        newSavedSearch.setQuery(QueryService.getQuery(decoratedFilters));
        newSavedSearch.setAppId(AppConfig.getInstance().getAppId());
        newSavedSearch.setLat(ListingSearchService.getInstance().getQueryLocation().getLat());
        newSavedSearch.setLng(ListingSearchService.getInstance().getQueryLocation().getLng());
        // intValue drops any fractional part of the radius.
        newSavedSearch.setRadius(ListingSearchService.getInstance().getQueryLocation().getRadius().intValue());
        this.decoratedFilters = decoratedFilters;
        this.savedSearch = newSavedSearch;
    }

    public static SavedSearchService fromCurrentFilters(String name) {
        return new SavedSearchService(name, FilterDecoratorFactory.getDecoratedFilters());
    }

    public void saveFilters() {
        // Each decorator's underlying filter is saved in array order.
        for (FilterDecorator decoratedFilter : decoratedFilters) {
            decoratedFilter.getFilter().save();
        }
    }

    public boolean verifySettings() {
        boolean valid = true;

        // An empty settings map means no filter contributed a value, and such a search is
        // rejected.
        if (savedSearch.getSettings().isEmpty()) {
            valid = false;
        }
        return valid;
    }

    public boolean verifyName() {
        boolean valid = true;
        if (savedSearch.getName().isEmpty()) {
            valid = false;
        }
        return valid;
    }

    public boolean isValid() {
        // Short-circuits, so the settings are checked only when the name is non-empty.
        return this.verifyName() && this.verifySettings();
    }

    public void setName(String name) {
        savedSearch.setName(name);
    }

    public void create(final Callback<Response> cb) {
        // When invalid, no request is sent and cb is never called, so callers should check isValid
        // first to report the problem.
        if (this.isValid()) {
            apiService.createSavedSearch(UserService.getInstance().getAuthToken(), savedSearch, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    cb.success(response, response2);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    cb.failure(retrofitError);
                }
            });
        }
    }

    public void delete(final Callback<Response> cb) {
        // No validation here; the id comes from the wrapped search, and the name-based constructor
        // never sets one.
        apiService.deleteSavedSearch(UserService.getInstance().getAuthToken(), savedSearch.getId(), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                cb.success(response, response2);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                cb.failure(retrofitError);
            }
        });
    }

    /**
     * Each call takes decorators from the factory and fills every one from the same settings map.
     */
    private FilterDecorator[] decoratedFiltersFromSettings(HashMap<String, Object> settings) {
        FilterDecorator[] decorators = FilterDecoratorFactory.getDecoratedFilters();
        for (FilterDecorator decorator : decorators) {
            decorator.setFromSavedSearch(settings);
        }
        return decorators;
    }
}
