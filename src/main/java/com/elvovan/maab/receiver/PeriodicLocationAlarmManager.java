/*
 * Keeps a one-time BeeAlarmWorker queued as unique work and arms two wake-up alarms whose
 * broadcasts come back to this receiver, so each firing runs setAlarm again and the cycle repeats
 * until cancelAlarm. setAlarm does nothing while the unique work is enqueued or running. Both
 * alarms first fire after the settings' periodic interval plus fifteen minutes, and cancelAlarm
 * rebuilds the same pending intents to cancel them.
 */
package com.elvovan.maab.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.worker.BeeAlarmWorker;

import java.util.List;

public class PeriodicLocationAlarmManager extends BroadcastReceiver {


    private static final String TAG = "Alarm";
    /**
     * The request code, together with the intent's target class, identifies the PendingIntent;
     * cancelAlarm must use the same codes to match what setAlarm armed.
     */
    private static int PERIODIC_LOCATION_ALARM_REQUEST_CODE = 1111;
    private static int PERIODIC_LOCATION_ALARM_INEXACT_REQUEST_CODE = 1111;
    private static final String ALARM_WORK_TAG = "BeeAlarmWork";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // setAlarm blocks on WorkManager's future, so it runs off the main thread while the
        // broadcast is kept pending.
        final PendingResult result = goAsync();
        new Thread(() -> {
            PeriodicLocationAlarmManager.setAlarm(context);
            result.finish();
        }).start();
        Log.i("alrm_svc", "onReceive");
    }

    /**
     * Schedules the alarm worker and the periodic location alarms,
     * unless the worker is already enqueued or running.
     */
    public static void setAlarm(Context context) {
        // If the unique work is already enqueued or running, neither the worker nor the alarms are
        // set again.
        if (isWorkScheduled(WorkManager.getInstance(context))) return;
        OneTimeWorkRequest alarmRequest =
                new OneTimeWorkRequest.Builder(BeeAlarmWorker.class)
                .addTag(BeeAlarmWorker.Companion.getTAG())
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build();

        // REPLACE replaces any work still stored under the same unique name in another state, such
        // as succeeded, failed or blocked.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(BeeAlarmWorker.Companion.getTAG(), ExistingWorkPolicy.REPLACE, alarmRequest);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PeriodicLocationAlarmManager.class);

        // The alarm broadcast comes back to this receiver, whose onReceive runs setAlarm again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PERIODIC_LOCATION_ALARM_INEXACT_REQUEST_CODE,
                intent, PendingIntent.FLAG_IMMUTABLE);

        // Repeat period for the inexact alarm; the system may shift each firing to batch wake-ups.
        long intervalMillis = AlarmManager.INTERVAL_HOUR;

        // First trigger is now plus the stored interval in milliseconds plus 15 minutes; with a
        // stored 3,600,000 ms, it first fires 75 minutes from now.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + TheApplication.getSettings(context).getPeriodicLocationAlarmInterval() + (1000 * 60 * 15),
                intervalMillis,
                pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(context, PERIODIC_LOCATION_ALARM_REQUEST_CODE,
                intent, PendingIntent.FLAG_IMMUTABLE);

        // setExactAndAllowWhileIdle exists from API 23 and can fire during Doze; older versions
        // fall back to setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TheApplication.getSettings(context).getPeriodicLocationAlarmInterval() + ( 1000 * 60 * 15 ), pendingIntent);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TheApplication.getSettings(context).getPeriodicLocationAlarmInterval() + ( 1000 * 60 * 15 ), pendingIntent);
        }

        Log.i("alrm_svc", "Alarm started");
    }

    public static void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PeriodicLocationAlarmManager.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PERIODIC_LOCATION_ALARM_REQUEST_CODE,
                intent, PendingIntent.FLAG_IMMUTABLE);

        manager.cancel(pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(context, PERIODIC_LOCATION_ALARM_INEXACT_REQUEST_CODE,
                intent, PendingIntent.FLAG_IMMUTABLE);

        manager.cancel(pendingIntent);

        Log.i("alrm_svc", "Alarm stopped");
    }

    /**
     * Waits on the WorkManager future and returns true if any work under the worker's unique name
     * is RUNNING or ENQUEUED; an empty list, only other states, or any exception while waiting
     * give false, so scheduling goes ahead.
     */
    private static boolean isWorkScheduled(WorkManager workManager) {
        ListenableFuture<List<WorkInfo>> statuses;
        try {
            statuses = workManager.getWorkInfosForUniqueWork(BeeAlarmWorker.Companion.getTAG());
            List<WorkInfo> workInfoList = statuses.get();
            if (workInfoList == null || workInfoList.isEmpty()) return false;

            for (WorkInfo workStatus : workInfoList) {
                WorkInfo.State state = workStatus.getState();
                if (state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
