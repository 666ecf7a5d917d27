package com.vellavex.snapp_android_baseapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose view is the map wrapped in a TouchableMapWrapper, so touches on the map reach
 * the wrapper's listener.
 */
public class TouchableMapFragment extends SupportMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchableMapWrapper wrapper = new TouchableMapWrapper(getActivity());
        wrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return wrapper;
    }
}
