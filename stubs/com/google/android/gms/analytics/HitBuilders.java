/*
 * Stand-in for Google Play services, which runs on the device's Play services app and Google's
 * servers: neither exists here. Only the members the app calls, doing the plain work that lets the
 * app's own code run.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
