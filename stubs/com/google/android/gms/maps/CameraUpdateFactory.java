/*
 * Stand-in for Google Maps, which draws on the device's Play services app and Google's servers:
 * neither exists here. Only the members the app calls: the map keeps its camera, markers and
 * listeners and answers a visible region from its camera; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
