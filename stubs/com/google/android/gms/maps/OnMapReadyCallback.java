/*
 * Stand-in for Google Play services maps (not served here; a map renderer is not rebuilt).
 * Told of the map once it is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
