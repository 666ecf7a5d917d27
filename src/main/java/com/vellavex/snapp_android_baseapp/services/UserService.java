/*
 * Keeps the signed-in user's names, email and auth token as strings in AppConfig's user store
 * under fixed keys, and signs users up or in through the API. The single instance is created
 * eagerly and reached through getInstance. A successful sign-up or sign-in stores the profile and
 * token, then registers the push registration id; sign-in also caches the favorite ids before
 * reporting success. Other services read the token through getAuthToken to authorize their
 * requests.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.models.AuthToken;
import com.vellavex.snapp_android_baseapp.models.User;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserService {

    /**
     * These key strings name the stored values; renaming one orphans whatever was stored under the
     * old key.
     */
    private static String userAuthToken = "userAuthToken";
    private static String userEmail = "userEmail";
    private static String userFirstName = "userFirstName";
    private static String userLastName = "userLastName";

    private static UserService ourInstance = new UserService();
    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public static UserService getInstance() {
        return ourInstance;
    }

    public String getFirstName() {
        return AppConfig.getInstance().getUserStringValue(userFirstName);
    }

    public String getLastName() {
        return AppConfig.getInstance().getUserStringValue(userLastName);
    }

    public String getEmail() {
        return AppConfig.getInstance().getUserStringValue(userEmail);
    }

    public String getAuthToken() {
        String authToken = AppConfig.getInstance().getUserStringValue(userAuthToken);
        // An empty stored token is turned into null, so callers get null rather than an empty
        // string when nobody is signed in.
        if (authToken.isEmpty()) {
            authToken = null;
        }
        return authToken;
    }

    private void setEmail(String email) {
        AppConfig.getInstance().setUserStringValue(userEmail, email);
    }

    private void setAuthToken(String authToken) {
        AppConfig.getInstance().setUserStringValue(userAuthToken, authToken);
    }

    private void setFirstName(String firstName) {
        AppConfig.getInstance().setUserStringValue(userFirstName, firstName);
    }

    private void setLastName(String lastName) {
        AppConfig.getInstance().setUserStringValue(userLastName, lastName);
    }

    public boolean isSignedIn() {
        // Reads the raw stored value; any non-empty token counts as signed in.
        return !AppConfig.getInstance().getUserStringValue(userAuthToken).isEmpty();
    }

    public void signUp(String firstName, String lastName, String email, String password, final Callback<User> cb) {
        // An empty device token is sent on sign-up.
        String deviceToken = "";
        int appId = AppConfig.getInstance().getAppId();
        apiService.createUser(email, password, firstName, lastName, appId, deviceToken, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                setEmail(user.getEmail());
                setFirstName(user.getFirstName());
                setLastName(user.getLastName());
                // The token is stored before push registration, so the user already counts as
                // signed in when registration runs.
                setAuthToken(user.getAuthenticationToken());
                PushRegistrationService.registerToken(PushRegistrationService.getRegistrationId());
                cb.success(user, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Nothing is stored on failure, so any earlier user's values stay in place.
                cb.failure(retrofitError);
            }
        });
    }

    public void signIn(String email, String password, final Callback<AuthToken> cb) {
        String deviceToken = "";

        apiService.getAuthToken(email, password, deviceToken, new Callback<AuthToken>() {
            @Override
            public void success(final AuthToken authToken, final Response response) {
                // The profile comes from the user nested in the returned token.
                setFirstName(authToken.getUser().getFirstName());
                setLastName(authToken.getUser().getLastName());
                setEmail(authToken.getUser().getEmail());
                setAuthToken(authToken.getValue());
                PushRegistrationService.registerToken(PushRegistrationService.getRegistrationId());
                // The caller's success is held back until the favorites request finishes, whatever
                // its outcome.
                FavoriteService.getInstance().cacheFavoriteIds(new Callback<int []>() {
                    @Override
                    public void success(int [] favoriteIds, Response favoritesResponse) {
                        cb.success(authToken, response);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Sign-in still succeeds when the favorites can't be cached.
                        cb.success(authToken, response);
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Nothing is stored here either; the error goes straight to the caller.
                cb.failure(retrofitError);
            }
        });
    }
}
