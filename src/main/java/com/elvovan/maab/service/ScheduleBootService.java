/*
 * Reads the stored wake window from MaabSettings on the IntentService worker thread, parses its
 * start and end as "H:M", and hands the four numbers to CommonUtility twice, once to schedule work
 * and once to set repeating schedules. A start time of "0" skips scheduling, and any parse failure
 * is logged without retrying.
 */
package com.elvovan.maab.service;

import android.app.IntentService;
import android.content.Intent;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.util.CommonUtility;
import com.elvovan.maab.util.Logger;
import com.elvovan.maab.util.Logs;

public class ScheduleBootService extends IntentService {

    private MaabSettings mSettings;

    public ScheduleBootService() {
        super("ScheduleBootService");
    }

    private void setAlarm(){
        try {
           String wakeStartTime = mSettings.getWakeupDurationStartTime();
           String wakeEndTime = mSettings.getWakeupDurationEndTime();


           // A start of "0" disables the window; in that case the end time is not read or checked.
           if (!wakeStartTime.equalsIgnoreCase("0")) {

               // Times are expected as "H:M"; a missing part or a non-number throws, and the catch
               // then logs that nothing was scheduled.
               String[] s = wakeStartTime.split("[:]", 0);

               // Example: a start of "8:30" splits to ["8","30"], giving Shour 8 and Sminutes 30.
               int Shour = Integer.parseInt(s[0]);
               int Sminutes = Integer.parseInt(s[1]);

               Logs.i("ScheduleBootService", "SET PRF TIME Window  ");
               Logger.log("ScheduleBootService called -----SET PRF TIME Window--------");
               Logger.log("ScheduleBootService -Start TIme-->" + Shour + ":" + Sminutes);


               String[] e = wakeEndTime.split("[:]", 0);

               int Ehour = Integer.parseInt(e[0]);
               int Eminutes = Integer.parseInt(e[1]);

               Logger.log("ScheduleBootService -End TIme-->" + Ehour + ":" + Eminutes);

               // Both calls receive the same four values, and nothing checks that the end comes
               // after the start.
               CommonUtility.scheduleWork(this, Shour, Sminutes, Ehour, Eminutes);
               CommonUtility.setRepeatedScheduled(this, Shour, Sminutes, Ehour, Eminutes);
           }

        }catch (Exception ee){
            Logger.log("ScheduleBootService: time window not scheduled: " + ee);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The settings must be created before setAlarm, which reads them without a null check.
        mSettings = new MaabSettings(this);
        setAlarm();
        stopService(new Intent(this, ScheduleBootService.class));

    }
}
