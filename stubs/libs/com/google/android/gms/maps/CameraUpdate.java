// Stand-in for com.google.android.gms.maps (Google Maps SDK; needs Google Play services and a map renderer, which this host lacks), written for this project: only the members the app calls.
// A camera move: where the camera ends up.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
