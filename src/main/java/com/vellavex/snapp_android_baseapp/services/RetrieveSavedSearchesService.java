/*
 * Pages through the user's saved searches, 20 per page, using a cursor and a busy flag held in the
 * singleton. getSavedSearches fetches currentPage with the user's auth token and passes only that
 * page's list to the caller, and page moves the cursor forward first. A success records the
 * server's page count, and a failure resets the cursor to 1 and the count to 0.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.models.SavedSearchPage;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetrieveSavedSearchesService {

    private static RetrieveSavedSearchesService ourInstance = new RetrieveSavedSearchesService();

    public static RetrieveSavedSearchesService getInstance() {
        return ourInstance;
    }

    /**
     * Private here, unlike the public static clients in the other services.
     */
    private static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    private final static int PER_PAGE = 20;
    private boolean executingRequest = false;
    private int currentPage = 1;
    private int totalPages = 0;

    public void setCurrentPage(int page) { currentPage = page; }

    /**
     * With totalPages 3 and currentPage 3 it returns 0, meaning no further page exists; before any
     * reply it is negative.
     */
    public int pagesLeft() {
        return totalPages - currentPage;
    }

    public void getSavedSearches(final Callback<ArrayList<SavedSearch>> cb) {
        Callback<SavedSearchPage> callBack = new Callback<SavedSearchPage>() {
            @Override
            public void success(SavedSearchPage savedSearchesPage, Response response) {
                totalPages = savedSearchesPage.getTotalPages();
                // Cleared before the caller is notified, so the callback can request the next page
                // right away.
                executingRequest = false;
                cb.success(savedSearchesPage.getSavedSearches(), response);
            }
            @Override
            public void failure(RetrofitError error) {
                totalPages = 0;
                currentPage = 1;
                executingRequest = false;
                cb.failure(error);
            }
        };
        // While busy the call does nothing and its callback never fires.
        if (!executingRequest) {
            executingRequest = true;
            apiService.getSavedSearches(
                    UserService.getInstance().getAuthToken(),
                    currentPage,
                    PER_PAGE,
                    callBack
            );
        }
    }

    /**
     * Advances the page number first, so the request fetches the following page. While a request
     * is running the call is dropped and the page stays.
     */
    public void page(Callback<ArrayList<SavedSearch>> cb) {
        if (!executingRequest) {
            currentPage++;
        }
        getSavedSearches(cb);
    }
}
