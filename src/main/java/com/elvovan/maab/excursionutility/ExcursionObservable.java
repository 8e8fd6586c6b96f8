/*
 * Checks one beacon's temperature by comparing the current ambient-minus-sensor delta with the
 * delta stored at the previous check, once about the excursion duration has passed since then.
 * State lives in MaabSettings under the lower-cased beacon ID: the last delta, the last-seen time
 * and the last temperature. The last two are written through the same saveBleSeen and saveBleTemp
 * calls that ExcursionAlgorithm uses. A first sighting stores that state and returns. Later calls
 * check only after enough time, and start LocationExcursionService with no extras when the change
 * exceeds the low-temperature setting.
 */
package com.elvovan.maab.excursionutility;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvovan.beacon.libs.BeaconDevice;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.service.LocationExcursionService;

import java.util.Calendar;
import java.util.Date;

public class ExcursionObservable
{
    MaabSettings mSettings;
    Context context;
    BeaconDevice beaconDevice;
    /**
     * Set to "TMP" just before the service is started; it is public and static, so it is shared by
     * all instances and readable from other classes.
     */
    public static String EXCURSION_TYPE = "";

    public ExcursionObservable(Context context,BeaconDevice beaconDevice)
    {
        mSettings = TheApplication.getSettings();
        this.beaconDevice = beaconDevice;
        this.context = context;
    }
    public void findExcursion()
    {
        if (beaconDevice != null)
        {
            float oldTempReading = mSettings.getBleTemp(beaconDevice.getId().toLowerCase());
            float newTempReading = beaconDevice.getTempperature();
            // A last-seen time of 0 marks a beacon not yet seen. The baseline delta, temperature
            // and time are stored, and the method returns without checking.
            if (mSettings.getBleSeen(beaconDevice.getId().toLowerCase()) == 0)
            {

                Log.i("rise_exc","First Time Seen "+beaconDevice.getId());

                int currentTemp = Math.round(beaconDevice.getTempperature());
                int temp_delta = mSettings.getTempAmbient() - currentTemp;
                mSettings.setTempDelta(beaconDevice.getId().toLowerCase(), temp_delta);
                mSettings.saveBleTemp(beaconDevice.getId().toLowerCase(), beaconDevice.getTempperature());
                mSettings.saveBleSeen(beaconDevice.getId().toLowerCase(), System.currentTimeMillis());
                return;
            }

            Date oldTimestampDate = new Date(mSettings.getBleSeen(beaconDevice.getId().toLowerCase()));
            Log.i("old_tmp",oldTempReading +" <oldTEMP "+beaconDevice.getId()+" currentTemp> "+newTempReading+" **Last Seen** "+ mSettings.getBleSeen(beaconDevice.getId())+" :: "+getDateDifference(oldTimestampDate));

            Log.i("notification_data", "in excursion "+beaconDevice.getBeaconType());
            Log.i("excurs_obs",mSettings.getTempLow()+" < temperature "+beaconDevice.getId()+"-"+beaconDevice.getTempperature()+"> "+mSettings.getTempHigh());

            float excursionDuration = mSettings.getExcDuration() * 60;
            // Seconds since the last check, parsed from the string that getDateDifference returns.
            int elapsedSeconds = Integer.valueOf(getDateDifference(oldTimestampDate));

            // A check is allowed up to 10 seconds early: with a duration of 2 minutes, 120 - 10 =
            // 110, so a call 115 seconds after the last check runs it. max_duration is only
            // logged.
            float min_duration = excursionDuration - 10;
            float max_duration = excursionDuration + 10;

            Log.i("delta_excu_duration",excursionDuration+"<< Excursion Duration Difference "+elapsedSeconds+" :: min>> "+min_duration+" : max>> "+max_duration);


            if (elapsedSeconds>=min_duration)
            {
                int currentTemp = Math.round(beaconDevice.getTempperature());
                int temp_delta = mSettings.getTempAmbient() - currentTemp;
                int previousTemp_delta = mSettings.getTempDelta(beaconDevice.getId().toLowerCase());
                // Signed change in the delta since the last check. E.g. ambient 24 and sensor 20.4
                // give 24 - 20 = 4, and with a previous delta of 1 the change is 3.
                int temp_delta_difference = temp_delta - previousTemp_delta;
                Log.i("delta_excu",currentTemp+" temp New "+mSettings.getTempAmbient());
                Log.i("delta_excu",temp_delta+" <DeltaNew "+beaconDevice.getId()+" DeltaOld> "+previousTemp_delta+" :: FinalDelta "+temp_delta_difference);

                BeeLogDB logs = new BeeLogDB(BeeLogDB.TYPE_INFO, "Excursion check for " + beaconDevice.getId()
                    +" Where"+
                    "\nCurrent Temp.- " +beaconDevice.getTempperature()+
                    "\nAmbient Temp.- " +mSettings.getTempAmbient()+
                    "\nLast Delta- "+ previousTemp_delta+
                    "\nCurrent Delta- "+ temp_delta_difference);
                logs.save();



                // The new delta becomes the baseline before the comparison, whether or not an
                // excursion is reported.
                mSettings.setTempDelta(beaconDevice.getId().toLowerCase(), temp_delta);

                // The comparison is strict and uses the absolute change. With the example change
                // of 3 and a setting of 3, nothing is reported.
                if (Math.abs(temp_delta_difference) >  mSettings.getTempLow())
                {
                    BeeLogDB log = new BeeLogDB(BeeLogDB.TYPE_INFO, "Excursion send for " + beaconDevice.getId());
                    log.save();

                    Log.e("rise_exc","Temperature excursion happen >> Temp LOw "+ mSettings.getTempLow());

                    EXCURSION_TYPE = "TMP";
                    Intent xcur_intent = new Intent(context, LocationExcursionService.class);
                    context.startService(xcur_intent);
                }
                else
                {
                    Log.i("rise_exc",Math.abs(temp_delta_difference) + " < Delta Difference : No Excursion for this "+beaconDevice.getId());
                }
                Log.i("rise_exc","In range "+elapsedSeconds+" :: "+min_duration + " ::FOR "+beaconDevice.getId()+" >> Temp LOw "+ mSettings.getTempLow());
                Log.i("rise_exc",Math.abs(temp_delta_difference) + " < Delta Difference : "+beaconDevice.getId());

                // The last-seen time moves only when a check ran, so the elapsed time keeps
                // growing across calls that come too early.
                mSettings.saveBleSeen(beaconDevice.getId().toLowerCase(), System.currentTimeMillis());
            }
            else
            {

                Log.e("rise_exc","Not In Range "+elapsedSeconds+" :: "+min_duration+ " ::FOR "+beaconDevice.getId());

            }

            Log.i("last_seen",mSettings.getBleSeen(beaconDevice.getId().toLowerCase())+" <Last Seen * "+beaconDevice.getId()+" * Current> "+System.currentTimeMillis());

            // The last temperature is stored on every call, whether a check ran or not.
            mSettings.saveBleTemp(beaconDevice.getId().toLowerCase(), beaconDevice.getTempperature());
        }
    }

    /**
     * Returns whole seconds from d1 to now as a string, truncated by integer division; the value
     * is negative if d1 lies in the future.
     */
    public String getDateDifference(Date d1){
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        Date startDate=new Date();
        Date endDate=d1;

        startCal.setTime(startDate);
        endCal.setTime(endDate);

        long startMillis = startCal.getTimeInMillis();
        long endMillis = endCal.getTimeInMillis();

        long diff = startMillis - endMillis;

        // Find the difference in seconds, minutes, hours, days.
        long diffSeconds = diff / 1000;
        long diffMinutes = diff / 60000;
        long diffHours = diff / 3600000;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        return diffSeconds+"";
    }
}
