// Stand-in for com.google.android.gms.location (Google Play services location; needs Google Play services, which this host lacks), written for this project: only the members the app calls.
// Receives the fixes of a location request.
package com.google.android.gms.location;

public abstract class LocationCallback {

    /** Called on the request's looper with each batch of fixes. */
    public abstract void onLocationResult(LocationResult result);
}
