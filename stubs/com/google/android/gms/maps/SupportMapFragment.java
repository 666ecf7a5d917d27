/*
 * Stand-in for Google Maps, which draws on the device's Play services app and Google's servers:
 * neither exists here. Only the members the app calls: the map keeps its camera, markers and
 * listeners and answers a visible region from its camera; nothing is drawn.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        return mapView;
    }

    /** The map is handed over on the main thread once the current work is done. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapView.getMap());
            }
        });
    }
}
