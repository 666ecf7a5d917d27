/*
 * Registers this device's push token with the server and stores a registration id in AppConfig
 * user storage. registerToken collects the locale, language, time-zone id and three descriptive
 * tags, then sends them with the token in one PUT signed with the current user's auth token. The
 * result is only logged, so callers are never told whether it worked. The registration-id getter
 * and setter just read and write one storage key, and registerToken does not use them.
 */
package com.vellavex.snapp_android_baseapp.services;

import android.os.Build;
import android.util.Log;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushRegistrationService {

    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    private static final String TAG = "PushRegistrationService";
    private static final String registrationIdKey = "registrationId";

    public static void setRegistrationId(String id) {
        AppConfig.getInstance().setUserStringValue(registrationIdKey, id);
    }

    public static String getRegistrationId() {
        return AppConfig.getInstance().getUserStringValue(registrationIdKey);
    }

    public static void registerToken(final String deviceToken) {
        // toString gives the full locale such as "en_US", and getLanguage gives just "en".
        final String locale = Locale.getDefault().toString();
        final String language = Locale.getDefault().getLanguage();
        final String timezone = TimeZone.getDefault().getID();
        // Tags describe the device, for example "sdk 23", "release 6.0" and the model name.
        final String[] tags = new String[]{
                "sdk " + Build.VERSION.SDK_INT,
                "release " + Build.VERSION.RELEASE,
                Build.MODEL
        };
        final String devicePlatform = "google";

        String authToken = UserService.getInstance().getAuthToken();

        PushRegistrationService.apiService.createPushNotificationDevice(
                authToken,
                deviceToken,
                devicePlatform,
                timezone,
                language,
                locale,
                tags,
                AppConfig.getInstance().getAppId(),
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Log.d(TAG, "Successfully sent token to server");
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(TAG, "Failed to send token to server");
                        Log.d(TAG, error.toString());
                    }
                }
        );
    }
}
