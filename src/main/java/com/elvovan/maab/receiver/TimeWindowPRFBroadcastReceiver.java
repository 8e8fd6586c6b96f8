/*
 * When the time window is enabled and the interval has not been switched yet, saves the current
 * periodic interval as the default, swaps in the wake-up interval, restarts the alarm service and
 * sets the changed flag. It then parses the window's start and end times and schedules the
 * repeating window and its stop through CommonUtility.
 */
package com.elvovan.maab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.util.CommonUtility;
import com.elvovan.maab.util.Logs;

public class TimeWindowPRFBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MaabSettings settings = new MaabSettings(context);

        // The changed flag keeps a second broadcast from overwriting the saved default with the
        // wake-up interval.
        if (!settings.isIntervalChanged() && settings.isTimeWindowEnable()) {
            Logs.i("schedule_check", settings.getPeriodicLocationAlarmInterval() + " :start");
            settings.setDefaultPeriodicLocationAlarmInterval(settings.getPeriodicLocationAlarmInterval());
            settings.setPeriodicLocationAlarmInterval(settings.getWakeupDurationAlarmInterval());
            Logs.i("schedule_check", settings.getDefaultPeriodicLocationAlarmInterval() + " :start");

            settings.restartAlarmService();
            settings.setChangeInterval(true);
            try {
                String startTime = settings.getWakeupDurationStartTime();
                // Times are "HH:mm" strings: "08:30" gives hours 8 and minutes 30. A malformed
                // value throws and is caught, leaving the interval already switched.
                String[] hour_min = startTime.split("[:]", 0);
                int StartHours = Integer.parseInt(hour_min[0]);
                int StartMinute = Integer.parseInt(hour_min[1]);
                String endTime = settings.getWakeupDurationEndTime();
                String[] part = endTime.split("[:]", 0);
                int EndHours = Integer.parseInt(part[0]);
                int EndMin = Integer.parseInt(part[1]);
                CommonUtility.setRepeatedScheduled(context, StartHours, StartMinute, EndHours, EndMin);
                CommonUtility.stopSchedulerWork(context, EndHours, EndMin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
