/*
 * If the interval was switched and the time window is enabled, restores the saved default
 * interval, restarts the alarm service and clears the changed flag so the next window start can
 * switch again.
 */
package com.elvovan.maab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvovan.maab.MaabSettings;

public class TimeWindowStopPRFReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MaabSettings settings = new MaabSettings(context);
        if (settings.isIntervalChanged() && settings.isTimeWindowEnable()) {
            settings.setPeriodicLocationAlarmInterval(settings.getDefaultPeriodicLocationAlarmInterval());

            settings.restartAlarmService();
            settings.setChangeInterval(false);
        }
    }
}
