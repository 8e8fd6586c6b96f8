// Stand-in for com.google.android.gms.maps (Google Maps SDK; needs Google Play services and a map renderer, which this host lacks), written for this project: only the members the app calls.
// The points of a line to add to the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** The line's ARGB colour; not kept, as nothing here draws the line. */
    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
