/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the plain map view has no
 * buttons to show.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
