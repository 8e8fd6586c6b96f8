package com.elvovan.maab.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.elvovan.maab.Constants
import com.elvovan.maab.MaabSettings
import com.elvovan.maab.R
import com.elvovan.maab.TheApplication
import com.elvovan.maab.db.NotificationDB
import com.elvovan.maab.db.shipment.ShipmentDBHelper
import com.elvovan.maab.listeners.WaypointListener
import com.elvovan.maab.model.shipment.PriorityType
import com.elvovan.maab.model.shipment.ShipmentData
import com.elvovan.maab.model.shipment.ShipmentPayload
import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.retrofitservices.ApiClient
import com.elvovan.maab.retrofitservices.RetrofitApiInterface
import com.elvovan.maab.util.CommonUtility
import com.elvovan.maab.util.Logger
import com.elvovan.maab.util.getToLong
import com.elvovan.maab.util.shipment.ShipmentPayloadParser
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the checks for a single waypoint. An entry with the one-time flag sends a LOW alert. An
 * entry without the flag sends a MEDIUM alert, bumps the stored scan count and, below the max
 * count, schedules itself again. A one-time exit that was never reported sends a HIGH alert.
 * Every other case returns failure.
 */
class WaypointWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Defaults used when the input data lacks the matching key: a missing IS_ONE_TIME means
     * one-time, and a missing IS_ENTRY means entry. This Constants value is overwritten by
     * initData before any input key is read.
     */
    private var isOneTime = true
    private var isEntry = true
    private var scanCount = Constants.WAYPOINT_SCAN_COUNTS
    private var waypoint: Waypoint = Waypoint()

    private val settings: MaabSettings by lazy { TheApplication.getSettings() }
    private var shipmentDBHelper: ShipmentDBHelper? = null
    private var shipmentData: ShipmentData? = null
    private var databaseReference: DatabaseReference? = null

    companion object {
        const val TAG = "WaypointWorker"
        const val WAYPOINT = "WAYPOINT"
        const val IS_ENTRY = "IS_ENTRY"
        const val MAX_COUNT = "MAX_COUNT"
        const val IS_ONE_TIME = "IS_ONE_TIME"

        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "AlarmWorkerChannel"
        /**
         * Process-wide listener set through initListener and read by every worker instance;
         * sendWaypointAlert calls it on the main thread, and a null listener just skips the UI
         * update.
         */
        var waypointListener: WaypointListener? = null

        fun initListener(listener: WaypointListener) {
            waypointListener = listener
        }
    }

    /**
     * initData must run first. It loads the shipment and the Firebase reference, and it sets
     * scanCount from settings, so a MAX_COUNT input can still override that value below.
     */
    override suspend fun doWork(): Result {
        initData()

        // Without a WAYPOINT string the empty default Waypoint() stays in place, and the checks
        // below run against its default status.
        if (inputData.hasKeyWithValueOfType(WAYPOINT, String::class.java)) {
            waypoint = Gson().fromJson(
                inputData.getString(WAYPOINT),
                Waypoint::class.java
            )
        }

        // Work Data stores boxed values, so the type check needs the Java object class; with a
        // primitive class the key would not match and the default would stay.
        if (inputData.hasKeyWithValueOfType(IS_ENTRY, Boolean::class.javaObjectType)) {
            isEntry = inputData.getBoolean(IS_ENTRY, false)
        }

        if (inputData.hasKeyWithValueOfType(MAX_COUNT, Int::class.javaObjectType)) {
            // Order of sources for scanCount: the Constants default, then the settings value from
            // initData, then MAX_COUNT here. For example, settings 5 with MAX_COUNT 3 gives 3.
            scanCount = inputData.getInt(MAX_COUNT, 0)
        }

        if (inputData.hasKeyWithValueOfType(IS_ONE_TIME, Boolean::class.javaObjectType)) {
            isOneTime = inputData.getBoolean(IS_ONE_TIME, false)
            if (isOneTime) {
                // A one-time run forces the limit to 1 whatever MAX_COUNT says.
                scanCount = 1
            }
        }

        Logger.log("$TAG -> OneTime: $isOneTime, Alert: ${waypoint.waypointName} -> $isEntry, ExitTime: ${waypoint.status.reportedOn} -> ${waypoint.status.exitTime}")
        // The branches are tried in order. Any entry takes the first, so the exit branch is
        // reached only when isEntry is false. For example, an exit with isOneTime true and
        // reportedOn 0 sends HIGH, while an exit with a non-zero reportedOn falls to failure.
        return when {
            // Entry of Waypoint
            isEntry -> {
                if (isOneTime) {
                    Logger.log("$TAG -> Work completed after max count or one-time flag.")
                    Logger.log("$TAG -> Door Delivery Arrived for ${waypoint.waypointName}")
                    sendWaypointAlert(waypoint, PriorityType.LOW)
                    Result.success()
                } else {
                    // The stored count is the source of truth across reruns, because each rerun is
                    // a new worker instance. For example, stored 2 becomes 3, and with a limit of
                    // 5 another check is queued.
                    waypoint.status.scanCounts =
                        shipmentDBHelper?.getScanCount(waypoint.waypointName) ?: 0
                    waypoint.status.scanCounts += 1
                    // Saves the incremented count right away, so the next run reads 3 rather than
                    // 2 even if the alert below fails.
                    shipmentDBHelper?.insertUpdateWaypointStatus(
                        waypoint.status,
                        "scan_counts"
                    )

                    Logger.log("$TAG -> Current Counter: ${waypoint.status.scanCounts}")
                    Logger.log("$TAG -> Door Delivery Hasn't Arrived for ${waypoint.waypointName}")
                    sendWaypointAlert(waypoint, PriorityType.MEDIUM)

                    // Any pending run under this waypoint name is dropped before the next check is
                    // queued. REPLACE on the next call would drop it too, so this call is belt and
                    // braces and does not change the outcome; after the last check, with nothing
                    // queued, it only leaves this finished run marked cancelled.
                    WorkManager.getInstance(context).cancelUniqueWork(waypoint.waypointName)

                    // Re-queues this same worker with the same input data after
                    // serviceTimeMinutes, so the entry check repeats until a one-time run ends it
                    // or the scan count reaches the max count. Because inputData still has
                    // IS_ONE_TIME false, every rerun takes this branch again and the scan count
                    // rises by one.
                    if (waypoint.status.scanCounts < scanCount) WorkManager.getInstance(context)
                        .enqueueUniqueWork(
                            waypoint.waypointName,
                            ExistingWorkPolicy.REPLACE,
                            OneTimeWorkRequestBuilder<WaypointWorker>().setInitialDelay(
                                waypoint.serviceTimeMinutes.getToLong(), TimeUnit.MINUTES
                            )
                                .setInputData(inputData).addTag(TAG)
                                .build()
                        )
                    // Success is returned whether or not another check was queued, so reaching the
                    // limit ends the chain quietly.
                    Result.success()
                }
            }
            // Exit of Waypoint
            waypoint.status.reportedOn == 0L && isOneTime -> {
                Logger.log("$TAG -> Door Delivery Never Reached for ${waypoint.waypointName}")
                sendWaypointAlert(waypoint, PriorityType.HIGH)
                Result.success()
            }

            else -> {
                // WorkManager does not retry a failed run, so an exit with a report time or a
                // non-one-time exit ends here without an alert.
                Result.failure()
            }
        }
    }

    /**
     * Runs on every doWork, so each run builds a new DB helper and reads the shipment afresh.
     * FirebaseApp.getInstance throws if the secondary app was not initialised earlier in the
     * process.
     */
    private suspend fun initData() {
        shipmentDBHelper = ShipmentDBHelper(applicationContext)
        shipmentData = shipmentDBHelper?.getShipmentData()

        val secondApp = FirebaseApp.getInstance(TheApplication.SECONDARY_FIREBASE)
        val db = FirebaseDatabase.getInstance(secondApp)

        // Persistence can be enabled only before the database is first used, so a process-wide
        // flag keeps later workers from calling it again; the lock keeps two workers starting
        // together from both calling it.
        synchronized(TheApplication::class.java) {
            if (!TheApplication.isPersistenceSet) {
                db.setPersistenceEnabled(true)
                TheApplication.isPersistenceSet = true
            }
        }

        databaseReference = db.reference
        // Replaces the Constants default with the configured count; input keys read later in
        // doWork may still change it.
        scanCount = settings.waypointScanCount
    }

    /**
     * Wraps the same alarm-style notification under the fixed NOTIFICATION_ID, so a foreground
     * notification would always replace the previous one.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        val notification = createNotification("Waypoint Alert", "Waypoint alert to make worker in foreground")
        return ForegroundInfo(NOTIFICATION_ID, notification)
    }

    /**
     * On Android O and later the channel is registered on every call. The system ignores sound and
     * vibration changes for a channel id that already exists, so the first registration's settings
     * stay.
     */
    private fun createNotification(title: String, desc: String): Notification {
        // Android pattern semantics: wait 0 ms, vibrate 250 ms, pause 250 ms, vibrate 250 ms.
        val vibrationPattern: LongArray = longArrayOf(0, 250, 250, 250)
        // Points at the bundled raw beep through the app's package name, so the URI only resolves
        // while that package name matches.
        val alarmUri: Uri =
            ("android.resource://com.elvovan.maab/" + R.raw.short_beep).toUri()
        alarmUri.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = "Waypoint alert notification"
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                    val alarmAudioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build()
                    enableLights(true)
                    lightColor = Color.BLUE
                    setSound(alarmUri, alarmAudioAttributes)
                    this.vibrationPattern = vibrationPattern
                }
                // Register the channel with the system
                val notificationManager =
                    applicationContext.getSystemService(NotificationManager::class.java)
                notificationManager.createNotificationChannel(channel)
            }
        }

        // The vibrate, sound and priority set on the builder apply only below Android O; from O
        // on, the channel's settings decide.
        return NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_decklar)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(desc)
            .setVibrate(vibrationPattern)
            .setSound(alarmUri)
            .setPriority(NotificationCompat.PRIORITY_HIGH).build()
    }

    /**
     * A random id keeps every alert as its own notification instead of replacing the last one; two
     * equal random ids would still collapse into one.
     */
    private fun push(notification: Notification) {
        NotificationManagerCompat.from(applicationContext).notify(Random.nextInt(), notification)
    }

    /**
     * Returns an empty string when no shipment was loaded. Only MEDIUM alerts use the longer
     * description with the service time and the current scan count; every other priority uses the
     * short text.
     */
    private fun fetchAlertMessage(priorityType: PriorityType): String {
        val shipmentData = this.shipmentData
        return (if (shipmentData == null) {
            ""
        } else if (priorityType == PriorityType.MEDIUM) {
            priorityType.generateDescription(
                shipmentData.driverData.driverName,
                waypoint.waypointName,
                waypoint.serviceTimeMinutes,
                waypoint.status.scanCounts
            )
        } else {
            priorityType.generateText(
                shipmentData.driverData.driverName,
                waypoint.waypointName
            )
        })
    }

    /**
     * LOW, and any other value not listed, falls to grey.
     */
    private fun fetchAlertColor(priorityType: PriorityType): Int {
        return when (priorityType) {
            PriorityType.HIGH -> {
                ContextCompat.getColor(applicationContext, R.color.red_700)
            }
            PriorityType.MEDIUM -> {
                ContextCompat.getColor(applicationContext, R.color.decklar_purple)
            }
            else -> {
                ContextCompat.getColor(applicationContext, R.color.grey)
            }
        }
    }

    /**
     * Order of work: the guards, then the webhook post, the local notification, the Firebase
     * write, a local DB record, and finally the UI listener. A missing shipment or an empty
     * beaconImei returns before any of these, so that waypoint never raises an alert.
     */
    private suspend fun sendWaypointAlert(
        waypoint: Waypoint,
        priorityType: PriorityType,
        mShipmentData: ShipmentData? = shipmentData
    ) {
        if (mShipmentData == null) {
            Logger.log("$TAG -> sendWaypointAlert -> Shipment is null")
            return
        }

        if (waypoint.beaconImei.isNotEmpty())
            Logger.log("$TAG -> sendWaypointAlert -> ${waypoint.waypointName} is a location beacon.")
        else {
            Logger.log("$TAG -> sendWaypointAlert -> ${waypoint.waypointName} is not a location beacon.")
            return
        }

        // Reuse the shipment data so that it carries only this waypoint for the custom alert
        mShipmentData.waypoints.clear()
        // This mutates the shared shipmentData in place, so after the call its waypoint list holds
        // only this waypoint for the rest of the run.
        mShipmentData.waypoints.add(waypoint)
        mShipmentData.waypointName = waypoint.waypointName

        Logger.log("$TAG -> sendWaypointAlert, for ${waypoint.waypointName}")
        // Unreported waypoints are stamped with the current time, and reported ones with their
        // report time.
        val timestamp = if (waypoint.status.reportedOn == 0L)
            CommonUtility.convertUtcToTimestamp(
                System.currentTimeMillis()
            )
        else CommonUtility.convertUtcToTimestamp(waypoint.status.reportedOn)
        // Integer division drops the remainder, so 90_500 becomes 90.
        val timestampForUtc = timestamp.div(1000)
        val alertText = priorityType.generateText(
            mShipmentData.driverData.driverName,
            waypoint.waypointName
        )

        val alertPayload = ShipmentPayload(
            mShipmentData.shipmentUUID,
            "$timestamp",
            priorityType.event,
            mShipmentData.facilityUUID,
            0,
            priorityType.label,
            priorityType.priority,
            timestampForUtc,
            alertText,
            mShipmentData,
            mShipmentData.driverData
        )
        // Two JSON forms are built from one payload. This one gets is_acknowledge 0 and goes to
        // Firebase; the webhook variant is built separately below.
        val alertJson = ShipmentPayloadParser.fetchJson(alertPayload)
        alertJson.addProperty("is_acknowledge", 0)
        Logger.log("$TAG -> ${alertJson}")
        // The post is asynchronous, so the notification and the Firebase write below go ahead
        // without waiting for the webhook result.
        sendWebhookAlert(ShipmentPayloadParser.fetchJson(alertPayload, isWebHook = true))

        val message = fetchAlertMessage(priorityType)
        val color = fetchAlertColor(priorityType)

        push(createNotification(priorityType.label, message))

        try {
            // Gson maps numbers to Double when the target is Object, so is_acknowledge is stored
            // as 0.0.
            val map: Map<String, Any> =
                Gson().fromJson(alertJson.toString(),
                    object :
                        TypeToken<HashMap<String?, Any?>?>() { }.type
                )
            Logger.log("$TAG -> ${mShipmentData.accountUUID} :> Account ID")
            // With an account UUID the alert goes under
            // account/date/alerts/facility/shipment/timestamp; without one the path starts at the
            // date. Two alerts with the same timestamp for one shipment write to the same key, so
            // the later one overwrites the earlier.
            if (mShipmentData.accountUUID.isNotEmpty()) {
                databaseReference?.apply {
                    child(mShipmentData.accountUUID)
                        ?.child(settings.currentDate)
                        ?.child("alerts")
                        ?.child(alertPayload.facilityUUID)
                        ?.child(mShipmentData.shipmentUUID)
                        ?.child("$timestamp")
                        ?.setValue(map) { databaseError, ref ->
                            Logger.log("Facing error to send data to cosmos, $databaseError : ")
                            val root = ref.root
                            Logger.log("$TAG -> $databaseError :: $root")
                        }
                }
            } else {
                databaseReference?.apply {
                    child(settings.currentDate)
                        ?.child("alerts")
                        ?.child(alertPayload.facilityUUID)
                        ?.child(mShipmentData.shipmentUUID)
                        ?.child("$timestamp")
                        ?.setValue(map) { databaseError, ref ->
                            Logger.log("Facing error to send data to cosmos, $databaseError : ")
                            val root = ref.root
                            Logger.log("$TAG -> $databaseError :: $root")
                        }
                }
            }
        } catch (e: JSONException) {
            Logger.log("$TAG -> json error, $e")
            e.printStackTrace()
        }

        // Keeps a local history entry with the same message shown in the notification, marked as
        // not yet received.
        val notificationDB = NotificationDB()
        notificationDB.message = message
        notificationDB.createAt = System.currentTimeMillis()
        notificationDB.isReceived = false
        notificationDB.save()

        // The listener is switched to the main thread because it likely updates UI; the worker
        // suspends until that call returns.
        withContext(Dispatchers.Main) {
            waypointListener?.updateAlert(message, color)
        }
    }


    /**
     * The call is only queued, so the worker can finish before any response arrives. Retrofit
     * delivers non-2xx replies to onResponse and only network or conversion errors to onFailure,
     * and both paths just log.
     */
    private fun sendWebhookAlert(request: JsonObject) {
        val apiService: RetrofitApiInterface =
            ApiClient.getWebhookClient().create(RetrofitApiInterface::class.java)

        apiService.pushDDSAlert(request).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.i(TAG, response.toString())
                    if (response.isSuccessful) {
                        Log.i(TAG, response.message())
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.e(TAG, "Error in Shipment DDS Alert: ${t.message}")
                }
            }
        )
    }
}
