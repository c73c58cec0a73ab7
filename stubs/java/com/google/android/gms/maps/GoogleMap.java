/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), which no registry here serves
 * and which would need a map renderer. It draws no map: it keeps the camera, the ground overlays
 * and the markers, delivers the map-loaded and camera callbacks on the main thread, and shows a
 * marker's info window (the InfoWindowAdapter's view) in the SupportMapFragment's view, where a tap
 * on it reaches the OnInfoWindowClickListener. getGroundOverlays and getMarkers let a test see what
 * the renderer would draw.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The camera jumps to the target at once and onFinish is posted to the main looper, where
     * Google Maps animates over time.
     */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        camera = update.apply(camera);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    /**
     * This is posted at once, not after rendering, and a null callback, which Google Maps takes as
     * unsetting, throws when the post runs.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * This does nothing here, unlike Google Maps, which shows the location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
    }

    /** Called by Marker.showInfoWindow. */
    public void showInfoWindow(final Marker marker) {
        // With no adapter nothing shows, where Google Maps draws its default window.
        if (!markers.contains(marker) || infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        hideInfoWindow();
        if (window == null || fragment.getView() == null) {
            return;
        }
        // The window is added as a live view, while Google Maps draws it as an image.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        ((ViewGroup) fragment.getView()).addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = window;
        infoWindowMarker = marker;
    }

    /** Tells Marker.isInfoWindowShown. */
    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }

    private void hideInfoWindow() {
        if (infoWindow != null && infoWindow.getParent() != null) {
            ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }
}
