// Stand-in for com.google.android.gms.location (Google Play services location; needs Google Play services, which this host lacks), written for this project: only the members the app calls.
// Granularity of the locations a request receives.
package com.google.android.gms.location;

public final class Granularity {

    /** Precise locations, as the GPS and network providers report them. */
    public static final int GRANULARITY_FINE = 2;

    private Granularity() {
    }
}
