package com.elvovan.maab.service;

import android.location.Location;

/**
 * Result of BeeLocationSense for one fix: whether it passed the jitter filter, the fix, and the
 * speed and accuracy the decision was made on.
 */
public class LocationSen {

    /**
     * Metres per second, measured from the previous passed fix (or the fix's own speed when there is
     * none to compare with).
     */
    public final float speed;
    /**
     * Accuracy radius of the fix in metres.
     */
    public final float accuracy;
    private final boolean passBeeSense;
    private final Location location;

    LocationSen(Location location, float speed, float accuracy, boolean passBeeSense) {
        this.location = location;
        this.speed = speed;
        this.accuracy = accuracy;
        this.passBeeSense = passBeeSense;
    }

    public boolean isPassBeeSense() {
        return passBeeSense;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public Location getLocation() {
        return location;
    }
}
