/*
 * Keeps the user's favourite listings in step between the server and a set of ids stored on the
 * device. favorite and unfavorite send one change, and only after a successful reply do they add
 * or drop that single id in the stored set. cacheFavoriteIds replaces the whole set with the
 * server's list. The set is kept as strings under one key in AppConfig's user storage, and
 * getCachedFavoriteIds turns it back into integers. On failure the error goes straight to the
 * caller's callback and the stored set is left as it was.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.HashSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoriteService {

    /**
     * Eagerly created singleton; the instance itself holds no fields, since all of its state lives
     * in AppConfig.
     */
    private static FavoriteService ourInstance = new FavoriteService();
    public static FavoriteService getInstance() {
        return ourInstance;
    }
    /**
     * Static client created from SnappAdapter when the class loads and used for all three server
     * calls.
     */
    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    /**
     * Storage key under which the id set is kept in AppConfig.
     */
    private static String favoriteIds = "favoriteIds";

    /**
     * The app id and auth token are read at call time, so a sign-in that happens later applies to
     * the next call.
     */
    public void favorite(final int realEstateListingId, final Callback<Response> cb) {
        final int appId = AppConfig.getInstance().getAppId();
        final String authToken = UserService.getInstance().getAuthToken();
        FavoriteService.apiService.createFavorite(
                authToken,
                realEstateListingId,
                appId,
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        // The stored set is updated before the caller is told, so a callback that
                        // reads getCachedFavoriteIds already sees the new id.
                        saveFavoriteId(realEstateListingId);
                        cb.success(response, response);
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        cb.failure(error);
                    }
                }
        );
    }

    /**
     * Mirror of favorite: the id leaves the stored set only once the server confirms the delete.
     */
    public void unfavorite(final int realEstateListingId, final Callback<Response> cb) {
        final int appId = AppConfig.getInstance().getAppId();
        final String authToken = UserService.getInstance().getAuthToken();
        FavoriteService.apiService.deleteFavorite(
                authToken,
                realEstateListingId,
                appId,
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        deleteFavoriteId(realEstateListingId);
                        cb.success(response, response2);
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        cb.failure(error);
                    }
                }
        );
    }

    /**
     * Fetches the full id list and overwrites the stored set, which discards any local additions
     * or removals.
     */
    public void cacheFavoriteIds(final Callback<int[]> cb) {
        final int appId = AppConfig.getInstance().getAppId();
        final String authToken = UserService.getInstance().getAuthToken();
        FavoriteService.apiService.getFavoriteIds(
                authToken,
                appId,
                DateTimeService.getLocalTimezoneOffset(),
                new Callback<int[]>() {
                    @Override
                    public void success(int[] ids, Response response) {
                        saveFavoriteIds(ids);
                        cb.success(ids, response);
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        cb.failure(error);
                    }
                }
        );
    }

    /**
     * Converts the stored strings back to Integers; this class writes them as String.valueOf(int),
     * so "42" is read back as 42.
     */
    public HashSet<Integer> getCachedFavoriteIds() {
        HashSet<String> stringIds = AppConfig.getInstance().getUserSet(favoriteIds);
        HashSet<Integer> ids = new HashSet<>();
        for (String id : stringIds)
            ids.add(Integer.valueOf(id));
        return ids;
    }

    /**
     * Duplicates in the server array collapse in the set, so [7, 7, 9] is stored as {"7", "9"}; an
     * empty array stores an empty set.
     */
    private void saveFavoriteIds(int[] favoriteIds) {
        HashSet<String> stringIds = new HashSet<>();
        for (int id : favoriteIds)
            stringIds.add(String.valueOf(id));
        AppConfig.getInstance().setUserSet(FavoriteService.favoriteIds, stringIds);
    }

    private void saveFavoriteId(final int realEstateListingId) {
        final String newId = String.valueOf(realEstateListingId);
        HashSet<String> ids = AppConfig.getInstance().getUserSet(FavoriteService.favoriteIds);
        // Writes back only when the id is new, so repeated success calls for the same listing
        // cause no extra writes.
        if(!ids.contains(newId)) {
            ids.add(newId);
            AppConfig.getInstance().setUserSet(FavoriteService.favoriteIds, ids);
        }
    }

    private void deleteFavoriteId(final int realEstateListingId) {
        final String deleteId = String.valueOf(realEstateListingId);
        HashSet<String> ids = AppConfig.getInstance().getUserSet(FavoriteService.favoriteIds);
        // Writes back only when the id was present, so removing an unknown id leaves storage
        // untouched.
        if(ids.contains(deleteId)) {
            ids.remove(deleteId);
            AppConfig.getInstance().setUserSet(FavoriteService.favoriteIds, ids);
        }
    }
}
