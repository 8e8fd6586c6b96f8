package com.elvovan.maab.listeners;

/**
 * Told by WaypointWorker about a waypoint alert: the text and the colour to show it in.
 */
public interface WaypointListener {
    void updateAlert(String message, int color);
}
