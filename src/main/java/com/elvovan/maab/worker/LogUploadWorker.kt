/*
 * Uploads locally stored log rows to the server as one JSON array from a WorkManager coroutine
 * worker that runs as a foreground data-sync job. doWork first shows the notification built by
 * createForegroundInfo. It then reads every row through ShipmentDBHelper and wraps each row with
 * the server label and device identifier. It posts the array through Retrofit and suspends until a
 * callback runs. Only an exception thrown in doWork's own steps yields Result.failure; a refused
 * or failed upload still ends in success.
 */
package com.elvovan.maab.worker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.google.gson.JsonObject
import com.elvovan.maab.R
import com.elvovan.maab.TheApplication
import com.elvovan.maab.activity.DashboardActivity
import com.elvovan.maab.db.shipment.ShipmentDBHelper
import com.elvovan.maab.retrofitservices.ApiClient
import com.elvovan.maab.retrofitservices.RetrofitApiInterface
import com.elvovan.maab.util.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is kept as a property because the database helper, the pending intent and the
 * notification manager all need it.
 */
class LogUploadWorker(private val context: Context, params: WorkerParameters) : CoroutineWorker(context, params){

    companion object {
        val TAG = "LogUploadBgWorker"
        private const val CHANNEL_ID = "log_upload_channel"
        private const val CHANNEL_NAME = "Log Upload Service"
        private const val NOTIFICATION_ID = 222
    }

    /**
     * doWork passes this same value to setForeground, so both paths show notification ID 222.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return createForegroundInfo()
    }

    /**
     * Database reads and JSON building run on the IO dispatcher; the try turns any exception in
     * these steps into a failure result, which WorkManager does not retry.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
                    Logger.log("$TAG Started log worker")
            // Promotion happens before any database work; if the system refuses it, the exception
            // reaches the catch and no rows are read.
            setForeground(getForegroundInfo())

            val shipmentDBHelper = ShipmentDBHelper(context)
            val logDataList = shipmentDBHelper.getAllLogData()

            // With no stored rows, no request is made and the run counts as a success.
            if (logDataList.isNotEmpty()) {
                val jsonArray = JSONArray()
                logDataList.forEach {
                    val jsonObject = JSONObject().apply {
                        // Both values are read from settings again for every row.
                        put("serverName", getServerName())
                        put("deviceIMEI", getDeviceIMEI())
                        // A null row or null logData is still sent, as an entry with an empty log,
                        // so three stored rows always give three objects.
                        put("log", it?.logData ?: "")
                    }
                    jsonArray.put(jsonObject)
                }

                val mediaType: MediaType = "application/json".toMediaType()
                val body: RequestBody = jsonArray.toString().toRequestBody(mediaType)
                val service = ApiClient.getO2Client().create(RetrofitApiInterface::class.java)
                // Enqueue returns at once; doWork waits below until a callback has run, so the
                // worker stays in the foreground until the upload ends. Exceptions raised inside
                // the callbacks are not caught by the try block here.
                val uploadEnded = CompletableDeferred<Unit>()
                service.pushLogData(body).enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        // This runs for any HTTP response. Only a 2xx answer clears rows, and only
                        // the rows sent, so rows stored meanwhile or refused are sent again.
                        if (response.isSuccessful) shipmentDBHelper.deleteLogData(logDataList)
                        uploadEnded.complete(Unit)
                    }

                    // Rows stay in the database here and go out again on a later run.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        uploadEnded.complete(Unit)
                    }

                })
                // This suspends the coroutine, not the IO thread, and it resumes after either
                // callback.
                uploadEnded.await()
            }
            // Success is also returned after a refused or failed upload, so such a run is not
            // retried.
            Result.success()
        } catch (e: Exception) {
                    Logger.log("$TAG Error: ${e.message}")
            Result.failure()
        }
    }

    private fun createForegroundInfo(): ForegroundInfo {
        createNotificationChannelIfNeeded()
        // Request code 0 with FLAG_UPDATE_CURRENT makes every run reuse one PendingIntent, and
        // tapping the notification opens DashboardActivity.
        val pendingIntent = PendingIntent.getActivity(context, 0, Intent(context, DashboardActivity::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                val notification: Notification = NotificationCompat.Builder(context,CHANNEL_ID)
            .setContentTitle("Uploading Logs")
            .setContentText("Device is securely uploading log data")
            .setSmallIcon(R.drawable.ic_upload)
                    .setContentIntent(pendingIntent)
            .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

                // The service-type argument is used only on API 29 and above, where the platform
                // supports it.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
                }
    }

    private fun createNotificationChannelIfNeeded() {
        // Notification channels exist only from API 26; creating the same channel ID on every run
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Uploads logs periodically to the server"
                enableLights(false)
                enableVibration(false)
            }

            val manager = context.getSystemService(NotificationManager::class.java)
            // If no manager is returned, the channel is skipped without an error.
            manager?.createNotificationChannel(channel)
        }
    }

    // Maps the configured portal URL to the server label sent with each log entry.
    fun getServerName(): String {
        // Matching is by exact string, so a URL with a trailing slash or different case falls
        // through to "Common".
        return when (TheApplication.getSettings().portalUrl) {
            "https://eu.tracker.example" -> "Germany"
            "https://app.tracker.example" -> "Production"
            "https://staging.tracker.example" -> "Staging"
            "https://partner.tracker.example" -> "PartnerCloud"
            else -> "Common"
        }
    }

    fun getDeviceIMEI(): String {
        return TheApplication.getSettings().deviceImei
    }
}
