// Stand-in for com.google.android.gms.maps (Google Maps SDK; needs Google Play services and a map renderer, which this host lacks), written for this project: only the members the app calls.
// The map's state: the polylines on it and its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private final List<Polyline> polylines = new ArrayList<>();
    /** An unmoved camera looks at latitude 0, longitude 0, zoomed out. */
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0f);

    GoogleMap() {
    }

    /** Adds a line with the options' points; Polyline.remove takes it off again. */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints(), polylines::remove);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The lines on the map, oldest first (not part of the Maps API: lets a host read what is shown). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }
}
