/*
 * Pages through the user's favourite listings, 20 per page, and keeps the page cursor and the
 * server's page count in the shared singleton. getListings fetches currentPage, and page moves the
 * cursor forward first. A busy flag lets only one request run at a time, and a failure resets the
 * cursor to 1 and the page count to 0.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.ListingsPage;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListingFavoriteService {

    private static ListingFavoriteService ourInstance = new ListingFavoriteService();
    public static ListingFavoriteService getInstance() {
        return ourInstance;
    }
    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    private final static int PER_PAGE = 20;
    private boolean executingRequest = false;
    private int currentPage = 1;
    private int totalPages = 0;

    public void setCurrentPage(int page) { currentPage = page; }

    /**
     * Pages after the current one, as reported by the last success. With totalPages 5 and
     * currentPage 2 it returns 3, and before any reply it returns 0 - 1 = -1.
     */
    public int pagesLeft() {
        return totalPages - currentPage;
    }

    public void getListings(final Callback<ArrayList<Listing>> cb) {
        Callback<ListingsPage> callBack = new Callback<ListingsPage>() {
            @Override
            public void success(ListingsPage listingsPage, Response response) {
                // The flag is cleared before the caller is notified, so the callback can call page
                // again straight away.
                totalPages = listingsPage.getTotalPages();
                executingRequest = false;
                cb.success(listingsPage.getListings(), response);
            }
            @Override
            public void failure(RetrofitError error) {
                totalPages = 0;
                currentPage = 1;
                executingRequest = false;
                cb.failure(error);
            }
        };
        // While a request is in flight the call sends nothing, and cb is never invoked for it.
        if (!executingRequest) {
            executingRequest = true;
            apiService.getFavoriteListings(
                    UserService.getInstance().getAuthToken(),
                    AppConfig.getInstance().getAppId(),
                    DateTimeService.getLocalTimezoneOffset(),
                    currentPage,
                    PER_PAGE,
                    callBack
            );
        }
    }

    /**
     * The page number is advanced before the fetch, so the request asks for the following page.
     * While a request is running the call is dropped and the page stays.
     */
    public void page(Callback<ArrayList<Listing>> cb) {
        if (!executingRequest) {
            currentPage++;
        }
        getListings(cb);
    }
}
