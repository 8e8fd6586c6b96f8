package com.elvovan.maab.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Location source of the excursion service: subscribes to high-accuracy fused location updates on
 * creation and hands every fix to its callbacks until disconnect().
 */
public class BeeLocationManager {

    /**
     * A fix every 10 s, 5 s at the fastest, while the excursion service waits for one.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 10000L;
    private static final long FASTEST_INTERVAL_MILLIS = 5000L;

    private final IBeeLocationManagerCallbacks callbacks;
    private final FusedLocationProviderClient fusedLocationClient;
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            // A batch may hold several fixes; the one with the smallest accuracy radius is used.
            Location best = null;
            for (Location location : locationResult.getLocations()) {
                if (best == null || location.getAccuracy() < best.getAccuracy()) {
                    best = location;
                }
            }
            if (best != null) {
                callbacks.gotLocation(best);
            }
        }
    };

    public BeeLocationManager(Context context, IBeeLocationManagerCallbacks callbacks) {
        this.callbacks = callbacks;
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        connect(context);
    }

    @SuppressLint("MissingPermission")
    private void connect(Context context) {
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            callbacks.failedToConnect(new SecurityException("Location permission is not granted"));
            return;
        }
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MILLIS)
                .setMinUpdateIntervalMillis(FASTEST_INTERVAL_MILLIS)
                .build();
        // Results are delivered on the main thread; the callers post them on to their own threads.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
                .addOnFailureListener(callbacks::failedToConnect);
    }

    public void disconnect() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }
}
