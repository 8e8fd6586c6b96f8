// Stand-in for com.google.android.gms.location (Google Play services location; needs Google Play services, which this host lacks), written for this project: only the members the app calls.
// Accuracy asked of a location request.
package com.google.android.gms.location;

public final class Priority {

    /** The most accurate fix: served by the GPS provider. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Block-level accuracy: served by the network provider. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private Priority() {
    }
}
