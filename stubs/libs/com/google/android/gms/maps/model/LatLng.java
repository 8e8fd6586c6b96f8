// Stand-in for com.google.android.gms.maps (Google Maps SDK; needs Google Play services and a map renderer, which this host lacks), written for this project: only the members the app calls.
// A point on the earth in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
