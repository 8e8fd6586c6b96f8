package com.elvovan.maab.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.elvovan.maab.service.BeeAlarmManagerService
import com.elvovan.maab.util.Logger

/**
 * One-time (expedited) work enqueued by PeriodicLocationAlarmManager.setAlarm: starts the
 * BeeAlarmManagerService tracking loop as a foreground service.
 */
class BeeAlarmWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        val TAG = "BeeAlarmWorker"
        private const val CHANNEL_ID = "bee_alarm_worker_channel"
        private const val NOTIFICATION_ID = 223
    }

    override suspend fun doWork(): Result {
        return try {
            Logger.log("$TAG starting BeeAlarmManagerService")
            ContextCompat.startForegroundService(
                applicationContext,
                Intent(applicationContext, BeeAlarmManagerService::class.java)
            )
            Result.success()
        } catch (e: Exception) {
            // e.g. a foreground start refused because the work ran without its expedited quota.
            Logger.log("$TAG could not start BeeAlarmManagerService: ${e.message}")
            Result.failure()
        }
    }

    /**
     * Below Android 12 expedited work runs inside a foreground service, which needs this
     * notification for the moment the worker runs.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Tracking start", NotificationManager.IMPORTANCE_LOW)
            applicationContext.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle("Starting tracking")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        return ForegroundInfo(NOTIFICATION_ID, notification)
    }
}
