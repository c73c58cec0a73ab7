/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): the target and zoom a
 * camera moves to, and its bearing, or null to keep the current one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final Float bearing;

    CameraUpdate(LatLng target, float zoom, Float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    CameraPosition apply(CameraPosition current) {
        return new CameraPosition(target, zoom, current.tilt, bearing != null ? bearing : current.bearing);
    }
}
