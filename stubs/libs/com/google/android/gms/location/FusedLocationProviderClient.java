// Stand-in for com.google.android.gms.location (Google Play services location; needs Google Play services, which this host lacks), written for this project: only the members the app calls.
// Fused location client built on android.location.LocationManager: high accuracy reads the GPS provider, other priorities the network provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.location.LocationListenerCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.location.LocationRequestCompat;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    /** The provider listener serving each callback's request. */
    private final Map<LocationCallback, LocationListenerCompat> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private static String providerFor(int priority) {
        return priority == Priority.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    /**
     * Starts delivering the provider's fixes to the callback on the given looper, each fix (or each
     * batch, where the platform batches) as one LocationResult, until removeLocationUpdates or
     * until the request's maximum number of updates has been delivered. A callback already
     * registered has its earlier request replaced. Needs the location permission, as the
     * LocationManager does.
     */
    public synchronized Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListenerCompat listener = new LocationListenerCompat() {
            private int delivered;

            @Override
            public void onLocationChanged(@NonNull Location location) {
                deliver(Collections.singletonList(location));
            }

            @Override
            public void onLocationChanged(@NonNull List<Location> locations) {
                deliver(locations);
            }

            private void deliver(List<Location> locations) {
                delivered++;
                if (delivered >= request.maxUpdates) removeLocationUpdates(callback);
                callback.onLocationResult(LocationResult.create(locations));
            }
        };
        listeners.put(callback, listener);
        LocationRequestCompat providerRequest = new LocationRequestCompat.Builder(request.intervalMillis)
                .setMinUpdateIntervalMillis(request.minUpdateIntervalMillis)
                .setMaxUpdateDelayMillis(request.maxUpdateDelayMillis)
                .setQuality(request.priority)
                .build();
        LocationManagerCompat.requestLocationUpdates(locationManager, providerFor(request.priority),
                providerRequest, listener, looper);
        return Tasks.forResult(null);
    }

    /** Stops the updates going to the callback; nothing happens for a callback not registered. */
    public synchronized Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListenerCompat listener = listeners.remove(callback);
        if (listener != null) LocationManagerCompat.removeUpdates(locationManager, listener);
        return Tasks.forResult(null);
    }

    /** A single fix at the given priority, with the defaults of CurrentLocationRequest. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        return getCurrentLocation(new CurrentLocationRequest.Builder().setPriority(priority).build(),
                cancellationToken);
    }

    /**
     * A single fix: the provider's last known fix when it is no older than the request allows,
     * otherwise the next fix the provider reports. Gives null when the request's duration passes
     * first; the task is cancelled when the token is.
     */
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken cancellationToken) {
        TaskCompletionSource<Location> source = cancellationToken == null
                ? new TaskCompletionSource<>() : new TaskCompletionSource<>(cancellationToken);
        String provider = providerFor(request.priority);

        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null && request.maxUpdateAgeMillis > 0
                && (SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos()) / 1_000_000L
                <= request.maxUpdateAgeMillis) {
            source.trySetResult(last);
            return source.getTask();
        }

        Handler timeout = new Handler(Looper.getMainLooper());
        LocationListenerCompat listener = new LocationListenerCompat() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                LocationManagerCompat.removeUpdates(locationManager, this);
                timeout.removeCallbacksAndMessages(null);
                source.trySetResult(location);
            }
        };
        LocationManagerCompat.requestLocationUpdates(locationManager, provider,
                new LocationRequestCompat.Builder(0).setQuality(request.priority).build(),
                listener, Looper.getMainLooper());
        if (request.durationMillis != Long.MAX_VALUE) {
            timeout.postDelayed(() -> {
                LocationManagerCompat.removeUpdates(locationManager, listener);
                source.trySetResult(null);
            }, request.durationMillis);
        }
        if (cancellationToken != null) {
            cancellationToken.onCanceledRequested(() -> {
                LocationManagerCompat.removeUpdates(locationManager, listener);
                timeout.removeCallbacksAndMessages(null);
            });
        }
        return source.getTask();
    }
}
