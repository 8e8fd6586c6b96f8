package com.elvovan.maab;

/**
 * One location fix (latitude, longitude, time in ms) as handed to MaabSettings.addFirebaseDB.
 */
public class LocationData {
    private double lat;
    private double lon;
    private long timestamp;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
