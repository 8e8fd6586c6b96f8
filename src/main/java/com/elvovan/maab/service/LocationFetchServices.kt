/*
 * Runs a foreground service that keeps a high-accuracy fused location stream going and publishes
 * the newest fix in static companion fields for other code to read. onCreate builds the request
 * and the notification channel and asks once for the current location, so a fix can exist before
 * periodic updates begin. onStartCommand then promotes the service to foreground and registers the
 * update callback, which keeps the most accurate fix of each batch. When the task is removed or
 * the service is destroyed, an alarm starts it again about two seconds later.
 */
package com.elvovan.maab.service

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import androidx.annotation.RequiresPermission
import androidx.core.app.NotificationCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.elvovan.maab.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class LocationFetchServices : Service() {
    companion object {
        const val CHANNEL_ID = "LOCATION_CHANNEL"

        @Volatile @JvmStatic var isServiceRunning = false // thread-safe flag
        /**
         * Written by both the warm-up request and the periodic callback, and stays null until the
         * first fix arrives.
         */
        @Volatile @JvmStatic var lastLocation: Location? = null
    }

    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private lateinit var fusedClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    /**
     * Kept so an earlier registration can be removed before registering again and when the service
     * is destroyed.
     */
    private var callback: LocationCallback? = null

    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()
        isServiceRunning = true // Mark service as started

        fusedClient = LocationServices.getFusedLocationProviderClient(this)


        // The channel must exist before startForeground runs in onStartCommand on API 26+, and
        // locationRequest must be built before startLocationUpdates reads the lateinit field.
        setupLocationRequest()
        createNotificationChannel()
        warmupGps()
    }

    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private fun setupLocationRequest() {
        // Interval, minimum interval and maximum delay are all 50000 ms, so fixes arrive about
        // every 50 seconds and a batch is never held longer than one interval.
        val builder = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 50000L)
            .setMinUpdateIntervalMillis(50000L)
            .setMaxUpdateDelayMillis(50000L)
          // Fine granularity and waiting for an accurate first fix are requested only from API 31.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setGranularity(Granularity.GRANULARITY_FINE)
                builder.setWaitForAccurateLocation(true)
            }
            locationRequest = builder.build()
    }


    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private fun warmupGps() {
        // A null cancellation token means this one-off request cannot be cancelled; a null result,
        // when no fix is available, is ignored by the let.
        fusedClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY,null).addOnSuccessListener { location ->
            location?.let{
                lastLocation = it
                Log.e("LocationService", "Warm-up GPS fix: $lastLocation")
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundService()
        startLocationUpdates() // Start receiving location updates
        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read, so a restart with a null intent still resumes updates.
        return START_STICKY
    }

    @SuppressLint("ForegroundServiceType")
    private fun startForegroundService() {
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Location Service Running")
            .setContentText("Tracking location")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setOngoing(true)
            .build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the location foreground type is passed; both branches use notification
            // ID 333.
            startForeground(333, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(333, notification)
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // onStartCommand can run many times, and without this removal each start would add another
        // callback, giving duplicate updates.
        callback?.let { fusedClient.removeLocationUpdates(it) }

         callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {

                // Keep the most accurate fix of the batch
                val bestLocation = result.locations.minByOrNull {it.accuracy  }
                // Accuracy is a radius in metres, so the smallest is best: for fixes of 12 m and 5
                // m the 5 m fix is kept. An empty batch gives null, and lastLocation keeps its old
                // value.
                bestLocation?.let{
                    lastLocation = it
                    println(lastLocation)

                    var lat = lastLocation?.latitude
                    var lon = lastLocation?.longitude
                    var accuracy = lastLocation?.accuracy
                    Logger.log("Location: Generated-> $lat,$lon acc=$accuracy")

                }
            }
        }
        // Callbacks are delivered on the main thread.
        fusedClient.requestLocationUpdates(locationRequest, callback!!, Looper.getMainLooper())
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; earlier versions show the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, "Location Tracking",
                NotificationManager.IMPORTANCE_LOW
            )

            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }

    // Schedules a restart of the service shortly after the task is removed
    override fun onTaskRemoved(rootIntent: Intent?) {
        val restartServiceIntent = Intent(
            applicationContext,
            this.javaClass
        )
        // FLAG_ONE_SHOT lets this PendingIntent fire once. Request code 1 keeps it distinct from
        // the onDestroy restart intent. From API 26 a background app may start the service only as
        // a foreground service.
        val piFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        val piStart = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            PendingIntent.getForegroundService(this, 1, restartServiceIntent, piFlags)
        else PendingIntent.getService(this, 1, restartServiceIntent, piFlags)
        val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // AlarmManager.set with ELAPSED_REALTIME_WAKEUP counts from boot time, including sleep,
        // and wakes the device, so the restart fires 2000 ms from now even if the device is
        // asleep.
        alarm[AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000] = piStart

        super.onTaskRemoved(rootIntent)
    }


    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        isServiceRunning = false // Mark service as stopped

        // Stops the fused provider from delivering to a callback whose service is gone.
        callback?.let { fusedClient.removeLocationUpdates(it) }

        // Here FLAG_IMMUTABLE is added only from API 31, while onTaskRemoved always sets it.
        val immutableFlag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
        val restartServiceIntent = Intent(
            applicationContext,
            LocationFetchServices::class.java
        )

        // Schedules a restart of the service after it is destroyed, as a foreground start from API
        // 26 like the one in onTaskRemoved
        val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or immutableFlag
        val piStart = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            PendingIntent.getForegroundService(this, 2, restartServiceIntent, piFlags)
        else PendingIntent.getService(this, 2, restartServiceIntent, piFlags)
        val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Because request codes 1 and 2 differ, a task removal followed by destruction leaves two
        // separate alarms pending, and each one starts the service.
        alarm[AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000] = piStart
        serviceScope.cancel()
    }


}
