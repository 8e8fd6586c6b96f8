// Stand-in for com.google.android.gms.maps (Google Maps SDK; needs Google Play services and a map renderer, which this host lacks), written for this project: only the members the app calls.
// A line on the map.
package com.google.android.gms.maps.model;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public final class Polyline {

    private final List<LatLng> points;
    private final Consumer<Polyline> remover;

    /** Made by GoogleMap.addPolyline; the remover takes the line off its map. */
    public Polyline(List<LatLng> points, Consumer<Polyline> remover) {
        this.points = Collections.unmodifiableList(points);
        this.remover = remover;
    }

    public void remove() {
        remover.accept(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
