/*
 * Stand-in for Google Play services, which runs on the device's Play services app and Google's
 * servers: neither exists here. Only the members the app calls, doing the plain work that lets the
 * app's own code run.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/** The stand-in device has Play services, so there is never an error to recover from. */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
