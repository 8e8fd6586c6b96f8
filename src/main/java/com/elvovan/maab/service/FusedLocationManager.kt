/*
 * Gets a single high-accuracy location fix from the fused location provider and passes it to
 * callbackListener.gotLocation. Constructing the object starts the work. The init block checks the
 * required location permissions and, only when all are granted, registers a one-update request.
 * That request's callback keeps the most accurate location of each result, delivers it, and then
 * removes itself. Without the permissions nothing is requested and the listener is never called.
 * locationCallback is shared by requestLocationUpdates and both disconnect overloads, which remove
 * whichever callback was registered last.
 */
package com.elvovan.maab.service

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.elvovan.maab.util.Logger

class FusedLocationManager(
    private val context: Context,
    private val callbackListener: IBeeLocationManagerCallbacks) {

    /**
     * Created on first use, which happens during init only when the permissions are granted.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }
    /**
     * Replaced on every requestLocationUpdates call; disconnect removes only the current one.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Kept across results, so a result with no locations redelivers the previous fix if there is
     * one.
     */
    private var lastKnownLocation: Location? = null

    init {
        requestLocationPermissions()
    }

    private fun getLocationRequest(): LocationRequest {
        // Asks for a fix about every 10 s and at most every 5 s, and waits for an accurate one.
        // setMaxUpdates(1) makes the provider stop after one result.
        return LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10_000L).apply {
            setMinUpdateIntervalMillis(5_000L)
            setWaitForAccurateLocation(true)
            setMaxUpdates(1)
        }.build()
    }

    /**
     * The background permission only counts on API 29 and above; below that, the last clause is
     * true through requiresBackgroundPermission.
     */
    private fun hasLocationPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED || !requiresBackgroundPermission())
    }

    private fun requestLocationPermissions() {

        val permissions = mutableListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        if (requiresBackgroundPermission()) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }

        // Only checks the permissions, without prompting for them; when all are held, the first
        // fix is forwarded to the listener given in the constructor.
        if(hasLocationPermissions()){
            requestLocationUpdates {
                callbackListener.gotLocation(it)
            }
        }
    }


    /**
     * Compares by age first and then by accuracy. A fix more than a minute newer wins and one more
     * than a minute older loses. Otherwise a smaller accuracy radius wins, and so does a newer fix
     * that is not less accurate. A newer fix from the same provider may be up to 200 m worse. For
     * example, a fix 30 s newer with accuracy 150 m against 20 m gives a delta of 130, so it wins
     * only if both share a provider.
     */
    private fun isBetterLocation(location: Location, currentBestLocation: Location?): Boolean {
        if (currentBestLocation == null) {
            Log.e("isBetterLocation", "currentBestLocation is Null")
            return true // A new location is always better than no location
        } else {
            Log.e("isBetterLocation", "currentBestLocation is available")
        }

        // Check whether the new location fix is newer or older than the current best location
        val timeDelta = location.time - currentBestLocation.time
        val isSignificantlyNewer = timeDelta > ONE_MINUTE_MILLIS
        val isSignificantlyOlder = timeDelta < -ONE_MINUTE_MILLIS
        val isNewer = timeDelta > 0

        Log.e("LocationData", "timeDelta-> ${timeDelta} , isSignificantlyNewer-> ${isSignificantlyNewer} , isSignificantlyOlder-> ${isSignificantlyOlder} isNewer-> ${isNewer}")

        // If it's been more than a minute since the current location, use the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return true
            // If the new location is more than a minute older, it must be worse
        } else if (isSignificantlyOlder) {
            return false
        }

        // Check whether the new location fix is more or less accurate
        val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        val isSignificantlyLessAccurate = accuracyDelta > 200

        // Check if the old and new location are from the same provider
        val isFromSameProvider = isSameProvider(location.provider, currentBestLocation.provider)


        // Determine location quality using a combination of timeliness and accuracy
        return when {
            isMoreAccurate -> true
            isNewer && !isLessAccurate -> true
            isNewer && !isSignificantlyLessAccurate && isFromSameProvider -> true
            else -> false
        }
    }

    private fun isSameProvider(provider1: String?, provider2: String?): Boolean {
        return provider1 == provider2
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(listener: (Location) -> Unit) {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Smallest accuracy value means the tightest error radius among the locations
                // batched in this result.
                val bestLocation = locationResult.locations
                    .minByOrNull { it.accuracy }
                if (bestLocation != null) {
                    Log.e("isBetterLocation", "Yes")
                    lastKnownLocation = bestLocation
                }

                if (lastKnownLocation != null) {
                    lastKnownLocation?.let { location ->

                        Logger.log("""
                                        FusedLocationManager: Received ${location.latitude},${location.longitude} acc=${location.accuracy}
                                        """.trimIndent())
                        listener(location)

                        // Stop updates once the first fix has been delivered
                        disconnect("Service Stopper After getting callback from Location Service.")
                    }
                }
            }
        }

        // The main looper makes onLocationResult, and so the listener, run on the main thread;
        // locationCallback is non-null here because it was assigned just above.
        fusedLocationClient.requestLocationUpdates(
            getLocationRequest(),
            locationCallback!!,
            Looper.getMainLooper()
        )
    }

    @SuppressLint("MissingPermission")
    private fun getNetworkFallbackLocation(listener: (Location) -> Unit) {
        // A one-shot balanced-power request with no cancellation token. A non-null fix is
        // delivered and then disconnect is called, while a null fix or a failure is only logged
        // and the listener is not called.
        val fallbackTask = fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            null
        )

        fallbackTask
            .addOnSuccessListener { location ->
                if (location != null) {
                    Logger.log("""
                    FusedLocationManager: Fallback network fix lat=${location.latitude}, lon=${location.longitude}, acc=${location.accuracy}
                    """.trimIndent())
                    listener(location)
                    disconnect()
                } else {
                    Log.e(TAG, "Network fallback also returned null.")
                }
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Network fallback failed: ${e.message}")
            }
    }

    /**
     * Does nothing if no callback was ever registered.
     */
    fun disconnect() {
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
    }

    /**
     * Removes the callback exactly as the overload without a message does.
     */
    fun disconnect(message: String) {
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
    }


    private fun requiresBackgroundPermission(): Boolean {
        // Background location is a separate permission only from API 29 (Q) onward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q // Required only for API 29+
    }

    companion object {
        private const val TAG = "FusedLocationManager"
        /**
         * One minute in milliseconds, compared against differences between fix timestamps.
         */
        private const val ONE_MINUTE_MILLIS = 60_000
    }

}
