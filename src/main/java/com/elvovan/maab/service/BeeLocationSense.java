package com.elvovan.maab.service;

import android.location.Location;

/**
 * Jitter filter for location fixes, shared by the location services: a fix passes when its
 * accuracy is usable and it implies no impossible jump from the last fix that passed.
 */
public class BeeLocationSense {

    /**
     * Fixes with a larger accuracy radius (metres) are rejected.
     */
    private static final float MAX_ACCURACY_METERS = 200f;
    /**
     * About 200 km/h; a faster move since the last passed fix is taken as a jump of the position.
     */
    private static final float MAX_SPEED_METERS_PER_SECOND = 55f;

    private static BeeLocationSense instance;

    /**
     * The latest fix that passed; the next fix is measured against it.
     */
    private Location lastPassedLocation;

    private BeeLocationSense() {
    }

    public static synchronized BeeLocationSense getInstance() {
        if (instance == null) {
            instance = new BeeLocationSense();
        }
        return instance;
    }

    /**
     * The same fix handed in again (same time) is measured by its own speed, so a device standing
     * still keeps reporting its last position.
     */
    public synchronized LocationSen passBeeLocationSense(Location location) {
        float accuracy = location.getAccuracy();
        float speed = location.hasSpeed() ? location.getSpeed() : 0f;

        if (lastPassedLocation != null) {
            long seconds = (location.getTime() - lastPassedLocation.getTime()) / 1000;
            if (seconds > 0) {
                speed = lastPassedLocation.distanceTo(location) / seconds;
            }
        }

        boolean pass = accuracy <= MAX_ACCURACY_METERS && speed <= MAX_SPEED_METERS_PER_SECOND;
        Location copy = new Location(location);
        if (pass) {
            lastPassedLocation = copy;
        }
        return new LocationSen(copy, speed, accuracy, pass);
    }
}
