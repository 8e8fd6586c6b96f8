// Stand-in for com.google.android.gms.maps (Google Maps SDK; needs Google Play services and a map renderer, which this host lacks), written for this project: only the members the app calls.
// Receives the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
