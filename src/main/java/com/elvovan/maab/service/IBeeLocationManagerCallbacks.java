package com.elvovan.maab.service;

import android.location.Location;

/**
 * Callbacks of BeeLocationManager (and FusedLocationManager): a new location fix, or the reason no
 * fix can be had.
 */
public interface IBeeLocationManagerCallbacks {

    void gotLocation(Location location);

    void failedToConnect(Exception e);
}
