package com.elvovan.maab.host;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

/** The GPS fix the tests' device reports: a position in Berlin, taken now. */
public final class Fixes {
  private Fixes() {}

  public static Location berlin() {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(52.5163);
    fix.setLongitude(13.3777);
    fix.setAltitude(34);
    fix.setAccuracy(5);
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    return fix;
  }
}
