/*
 * Stand-in for Google Maps' GroundOverlay (com.google.android.gms.maps.model): an image the
 * GoogleMap stand-in keeps over the given bounds.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final GroundOverlayOptions options;

    public GroundOverlay(GroundOverlayOptions options) {
        this.options = options;
    }

    public BitmapDescriptor getImage() {
        return options.getImage();
    }

    public LatLngBounds getBounds() {
        return options.getBounds();
    }

    /** The plain map view draws no overlay, so there is nothing to make transparent. */
    public void setTransparency(float transparency) {
    }
}
