/*
 * Switches the periodic interval to the wake-up interval once per window, guarded by the changed
 * flag, clears the time-window-change flag, and schedules the stop from the end hour and minute
 * carried in the intent's extras.
 */
package com.elvovan.maab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.util.CommonUtility;
import com.elvovan.maab.util.Logs;

public class TimeWindowStartPRFReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MaabSettings settings = new MaabSettings(context);

        if (!settings.isIntervalChanged() && settings.isTimeWindowEnable()) {
            settings.setDefaultPeriodicLocationAlarmInterval(settings.getPeriodicLocationAlarmInterval());
            settings.setPeriodicLocationAlarmInterval(settings.getWakeupDurationAlarmInterval());

            settings.restartAlarmService();
            settings.setChangeInterval(true);
            settings.setIsTimeWindowChangeSet(false);
            try {
                // Missing keys read as 0, which schedules the stop for 00:00; an intent with no
                // extras throws here and is only logged.
                CommonUtility.stopSchedulerWork(context, intent.getExtras().getInt("END_TIME_HOURS"), intent.getExtras().getInt("END_TIME_MIN"));
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e("onReceive", "Exception found .");
            }

        }
    }
}
