/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps), which no registry
 * here serves and which would need a map renderer: a plain view in which the GoogleMap stand-in
 * shows its info window, and one GoogleMap for each view, handed to getMapAsync's callback on the
 * main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = null;
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE4EEDC);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
