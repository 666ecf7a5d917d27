/*
 * Stand-in for Google Play services, which runs on the device's Play services app and Google's
 * servers: neither exists here. Only the members the app calls, doing the plain work that lets the
 * app's own code run.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
