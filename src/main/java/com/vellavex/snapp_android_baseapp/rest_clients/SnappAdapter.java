package com.vellavex.snapp_android_baseapp.rest_clients;

import com.vellavex.snapp_android_baseapp.Constants;

import retrofit.RestAdapter;

/**
 * Holds the one RestAdapter that the services create their SnappClient from. The endpoint is the
 * "snapp.baseUrl" setting when one is given, else Constants.BASE_URL.
 */
public class SnappAdapter {
    private static RestAdapter restAdapter;

    public static void initInstance() {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("snapp.baseUrl", Constants.BASE_URL))
                .build();
    }

    public static RestAdapter getInstance() {
        return restAdapter;
    }
}
