/*
 * Stand-in for Google Play services, which runs on the device's Play services app and Google's
 * servers: neither exists here. Only the members the app calls, doing the plain work that lets the
 * app's own code run.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Each hit is written to the log under the tag "GAv4", where the analytics servers would get it. */
public class Tracker {
    public static final String LOG_TAG = "GAv4";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(LOG_TAG, "tid=" + trackingId + " t=" + hit.get("&t") + " cd=" + screenName);
    }
}
