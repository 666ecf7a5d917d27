/*
 * Stand-in for Google Maps, which draws on the device's Play services app and Google's servers:
 * neither exists here. Only the members the app calls: the map keeps its camera, markers and
 * listeners and answers a visible region from its camera; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    /** Null keeps the current zoom. */
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
