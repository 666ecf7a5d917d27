/*
 * Declares the backend's REST endpoints as a Retrofit interface. Each method returns void and
 * later hands either a parsed body or a RetrofitError to its trailing Callback. The service
 * classes get an implementation from SnappAdapter and call these methods. Endpoints tied to a
 * signed-in user take the token in the User-Auth-Token header, while listing search, info
 * requests, user lookup and sign-up send no token. @Field methods send form-encoded bodies, @Body
 * methods send a converted object, and Callback<Response> methods return the raw HTTP response
 * instead of a model.
 */
package com.vellavex.snapp_android_baseapp.rest_clients;

import com.vellavex.snapp_android_baseapp.models.Agent;
import com.vellavex.snapp_android_baseapp.models.AuthToken;
import com.vellavex.snapp_android_baseapp.models.ListingsPage;
import com.vellavex.snapp_android_baseapp.models.RealEstateListingInfoRequest;
import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.models.SavedSearchPage;
import com.vellavex.snapp_android_baseapp.models.User;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SnappClient {

    /**
     * Sign-in: email, password and push device token go as form fields, and the reply is parsed
     * into an AuthToken.
     */
    @FormUrlEncoded
    @POST("/api/v1/auth_tokens")
    void getAuthToken(
            @Field("email") String email,
            @Field("password") String password,
            @Field("device_token") String deviceToken,
            Callback<AuthToken> cb);

    @GET("/api/v1/brokers_open/listings_v2")
    void getListings(
            @Query("q") String query,
            @Query("lat") Double latitude,
            @Query("lng") Double longitude,
            @Query("radius") Double radius,
            @Query("saved_search_id") Integer searchId,
            @Query("timezone_offset") String timezoneOffset,
            @Query("page") int page,
            @Query("per_page") int perPage,
            Callback<ListingsPage> cb
    );

    /**
     * Lists the user's favourite listings one page at a time, in the same ListingsPage shape as
     * the search endpoint.
     */
    @GET("/api/v1/brokers_open/attendings")
    void getFavoriteListings(
            @Header("User-Auth-Token") String authToken,
            @Query("app_id") int appId,
            @Query("timezone_offset") String timezoneOffset,
            @Query("page") int page,
            @Query("per_page") int perPage,
            Callback<ListingsPage> cb
    );

    /**
     * Lists saved searches page by page; this call carries no app_id or timezone_offset.
     */
    @GET("/api/v1/brokers_open/saved_searches")
    void getSavedSearches(
            @Header("User-Auth-Token") String authToken,
            @Query("page") int page,
            @Query("per_page") int perPage,
            Callback<SavedSearchPage> cb
    );

    /**
     * Fetches one saved search by id.
     */
    @GET("/api/v1/brokers_open/saved_searches/{id}")
    void getSavedSearch(
            @Header("User-Auth-Token") String authToken,
            @Path("id") int id,
            Callback<SavedSearch> cb
    );

    /**
     * The SavedSearch object is serialized as the request body, and the caller gets only the raw
     * response.
     */
    @POST("/api/v1/brokers_open/saved_searches")
    void createSavedSearch(
            @Header("User-Auth-Token") String authToken,
            @Body SavedSearch savedSearch,
            Callback<Response> cb
    );

    @DELETE("/api/v1/brokers_open/saved_searches/{id}")
    void deleteSavedSearch(
            @Header("User-Auth-Token") String authToken,
            @Path("id") int id,
            Callback<Response> cb
    );

    /**
     * Sends a listing info request as a JSON body, with no user token.
     */
    @POST("/api/v1/brokers_open/listing_info_requests")
    void createInfoRequest(
            @Body RealEstateListingInfoRequest listingInfo,
            Callback<Response> cb
    );

    @GET("/api/v1/brokers_open/users/{user_id}")
    void getUser(
            @Path("user_id") int userId,
            Callback<Agent> cb
    );

    /**
     * Sign-up with form fields, including the app id and the push device token; the reply is
     * parsed into a User.
     */
    @POST("/api/v1/brokers_open/users")
    @FormUrlEncoded
    void createUser(
            @Field("email") String email,
            @Field("password") String password,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("app_id") int appId,
            @Field("device_token") String deviceToken,
            Callback<User> cb
    );

    /**
     * Adds a favourite; the argument named deviceId is sent as the app_id field, and
     * FavoriteService passes the app id there.
     */
    @FormUrlEncoded
    @POST("/api/v1/brokers_open/attendings")
    void createFavorite(
            @Header("User-Auth-Token") String authToken,
            @Field("real_estate_listing_id") int realEstateListingId,
            @Field("app_id") int deviceId,
            Callback<Response> cb
    );

    /**
     * Removes a favourite by listing id, with app_id sent as a query parameter instead of a form
     * field.
     */
    @DELETE("/api/v1/brokers_open/attendings/{real_estate_listing_id}")
    void deleteFavorite(
            @Header("User-Auth-Token") String authToken,
            @Path("real_estate_listing_id") int realEstateListingId,
            @Query("app_id") int appId,
            Callback<Response> cb
    );

    /**
     * The response body is a bare JSON array of listing ids, mapped straight to int[].
     */
    @GET("/api/v1/brokers_open/attendings/listing_ids")
    void getFavoriteIds(
            @Header("User-Auth-Token") String authToken,
            @Query("app_id") int appId,
            @Query("timezone_offset") String timezoneOffset,
            Callback<int[]> cb
    );

    /**
     * PUT keyed by the push token in the path. Retrofit sends the tags[] field once per array
     * element, and the alias field carries whatever int is passed as userId.
     */
    @FormUrlEncoded
    @PUT("/api/v1/push_notification_devices/{token}")
    void createPushNotificationDevice(
            @Header("User-Auth-Token") String authToken,
            @Path("token") String deviceToken,
            @Field("device_platform") String devicePlatform,
            @Field("timezone") String timezone,
            @Field("language") String language,
            @Field("locale") String locale,
            @Field("tags[]") String[] tags,
            @Field("alias") int userId,
            Callback<Response> cb
    );
}
