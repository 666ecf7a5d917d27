package com.vellavex.snapp_android_baseapp;

import android.app.Application;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.models.Filter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService.LocationSetting;
import com.vellavex.snapp_android_baseapp.services.UserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class App extends Application {
    Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Init SnappAdapter Instance
        SnappAdapter.initInstance();
        // Init AppConfig for JSON data
        AppConfig.initInstance(this);

        // Cache favorite ids for a signed-in user.
        if (UserService.getInstance().isSignedIn()) {
            // Both callbacks are empty, so startup neither waits for nor reacts to the result of
            // caching favorite ids.
            FavoriteService.getInstance().cacheFavoriteIds(new Callback<int[]>() {
                @Override
                public void success(int[] ints, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

        // Create Google Analytics tracker
        mTracker = getTracker(getString(R.string.tracker_id));


        /////-------Setup Location Search Settings ------//////////
        LocationManager locationManager;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With enabledOnly set to true, only a currently enabled provider is chosen, and none at
        // all (null) while every provider is off. The search then starts with no user location.
        String provider = locationManager.getBestProvider(criteria, true);
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        LocationSetting userLocation = null;
        // getLastKnownLocation returns null when the provider has no cached fix, and the search
        // service then starts with a null user location.
        if (location != null) {
            userLocation = new LocationSetting(location.getLatitude(), location.getLongitude());
        }
        // Init Search Setting With User's Last Known Location
        ListingSearchService.initInstance(null, userLocation, new LocationSetting());

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is found.
                ListingSearchService.getInstance().setUserLocation(new LocationSetting(location));
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        // Zero minimum time and distance ask for every update the provider reports. This must
        // follow initInstance, because the listener calls getInstance.
        if (provider != null) {
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
        }
        //////-------End Location Search Settings ------//////////


        // Init default filter settings
        // As we launch, check to see if we have opened the app.
        if (!AppConfig.getInstance().hasOpenedApp()) {
            // The flag is stored before the filters are saved, so the defaults are written on
            // first launch only, even if a save fails.
            AppConfig.getInstance().setAsOpened();
            // Possible to change default filters in FilterFactory.class
            for (Filter filter : FilterFactory.defaultFilters()) {
                filter.save();
            }

        }

    }

    public void sendScreenViewed(String screen) {
        // Screen names are prefixed with the app name, e.g. "Homes" and "Search" give "Homes ::
        // Search".
        String name = AppConfig.getInstance().getAppName()
                + " :: " + screen;
        Tracker t = mTracker;
        t.setScreenName(name);
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    public void sendScreenViewedById(String viewId) {
        String screen = AppConfig.getInstance().getActivityName(viewId);
        sendScreenViewed(screen);
    }

    /**
     * Each call creates a new tracker; onCreate calls this once and keeps the result in mTracker.
     */
    private Tracker getTracker(String trackId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker t = analytics.newTracker(trackId);
        return t;

    }

}
