/*
 * Runs excursion checks for one scanned beacon each time findExcursion is called, keeping
 * per-beacon histories in MaabSettings as JSON strings between calls. Temperature is checked for
 * every beacon type, pressure and gas only for type "04", and light only for types "04", "01",
 * "05" and "07". Each numeric check appends the newest value to its stored list. Once the list
 * reaches the window length, it compares that value with the oldest one. On a large enough change
 * it builds an ExcursionVM, serializes it with Gson and starts LocationExcursionService with it in
 * the "excursion_details" extra.
 */
package com.elvovan.maab.excursionutility;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvovan.beacon.libs.BeaconDevice;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.model.ExcursionVM;
import com.elvovan.maab.service.LocationExcursionService;
import com.elvovan.maab.util.Logger;
import com.elvovan.maab.util.Logs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/// Keeps a rolling list of readings per beacon (ambient minus sensor deltas for temperature
/// and pressure, raw values for gas). Once the list holds one reading per 30 seconds of the
/// excursion duration plus one, the newest reading is compared with the oldest one and an
/// excursion is reported when the difference reaches the configured gradient.
/// Light excursions are reported when the light reading goes from 0 to above 0.

public class ExcursionAlgorithm
{
    /**
     * Type of the most recent excursion sent ("TMP", "LIGHT", "PRS" or "GAS"); it is static, so
     * every instance writes the same value.
     */
    private static String EXCURSION_TYPE = "";
    /**
     * Log tag; the light, pressure and gas checks overwrite it, so later logging from the same
     * instance uses whichever tag was set last.
     */
    private String TAG = "excursion_algo";

    private MaabSettings mSettings;
    private BeaconDevice beaconDevice;
    private Context context;

    /**
     * The settings are read from the application once; context is later used to start
     * LocationExcursionService, and beaconDevice supplies every reading checked.
     */
    public ExcursionAlgorithm(Context context, BeaconDevice beaconDevice)
    {
        mSettings = TheApplication.getSettings();

        this.beaconDevice = beaconDevice;
        this.context = context;
    }

    /**
     * Does nothing when no beacon was given. Otherwise it first records last-seen time,
     * temperature, pressure and gas, then runs the temperature window check, and after it the
     * type-dependent pressure, gas and light checks in that order.
     */
    public void findExcursion()
    {
        if (beaconDevice != null)
        {
            // Settings keys use the lower-cased ID, while the ID placed in an excursion is
            // upper-cased.
            String beacon_ID = beaconDevice.getId().toLowerCase();
            mSettings.saveBleSeen(beacon_ID, System.currentTimeMillis());
            mSettings.saveBleTemp(beacon_ID, beaconDevice.getTempperature());

            Logs.i("sv_ble", beacon_ID + " :: Algo");

            // Only type "04" beacons store real pressure and gas values; every other type gets
            // "N/A" in those two settings.
            if (beaconDevice.getBeaconType().equals("04"))
            {
                mSettings.saveBlePrs(beacon_ID, "" + beaconDevice.getPressure());
                mSettings.saveBleGas(beacon_ID, "" + beaconDevice.getGas());
            }
            else
            {
                mSettings.saveBlePrs(beacon_ID, "N/A");
                mSettings.saveBleGas(beacon_ID, "N/A");
            }

            // A null temperature history means this beacon has no saved window yet: the list is
            // seeded with one delta and its timestamp, and no comparison is made on this call.
            if (mSettings.getTempReadings(beacon_ID) == null)
            {
                Logs.i(TAG, "First time seen " + beacon_ID);

                int beaconCurrentTemp =  Math.round(beaconDevice.getTempperature());
                // The stored value is a delta, ambient minus rounded beacon temperature; e.g.
                // ambient 25 and sensor 18.6 give 25 - 19 = 6.
                int newTempReading = mSettings.getTempAmbient() - beaconCurrentTemp;

                List<Integer> readings = new ArrayList<>();
                readings.add(newTempReading);

                List<Long> readingTimes = new ArrayList<>();
                readingTimes.add(System.currentTimeMillis());

                mSettings.saveTempReadings(beacon_ID, getListString(readings));
                mSettings.saveTempReadingsSeen(beacon_ID, getSeenListString(readingTimes));
            }
            else
            {
                // The TypeToken gives Gson the element type, so the saved JSON array comes back as
                // List<Integer>.
                Type type = new TypeToken<List<Integer>>()
                {
                }.getType();

                List<Integer> readings = new Gson().fromJson(mSettings.getTempReadings(beacon_ID), type);

                type = new TypeToken<List<Long>>() {}.getType();
                // Timestamps are kept in a parallel list; in this class they are read only to log
                // how old the oldest reading in the window is.
                List<Long> readingTimes = new Gson().fromJson(mSettings.getTempReadingsSeen(beacon_ID), type);

                Logs.i(TAG, "list size before " + readings.size());

                int beaconCurrentTemp =  Math.round(beaconDevice.getTempperature());
                int newTempReading = mSettings.getTempAmbient() - beaconCurrentTemp;

                readings.add(newTempReading);
                readingTimes.add(System.currentTimeMillis());

                Logs.i(TAG, "list size after " + readings.size() + " <> " + readingTimes.size() + " :: " + beacon_ID);

                // Window length is one reading per 30 seconds of the excursion duration plus the
                // starting reading. A 5 minute duration gives round(300) / 30 + 1 = 11, and 0.5
                // gives 30 / 30 + 1 = 2. The integer division truncates, so 2.2 minutes gives 132
                // / 30 + 1 = 5.
                int TempReadingSize = Math.round(mSettings.getExcDuration() * 60) / 30 + 1;

                Logs.e(TAG, TempReadingSize + " Get Total reading size :: " + mSettings.getExcDuration());

                if (readings.size() > TempReadingSize)
                {
                    // Removes entries from the front until the list is no longer than the window.
                    // This matters when the saved list is longer than the window, e.g. after the
                    // duration setting was lowered; n is fixed before the loop, so it can remove
                    // everything but the window.
                    for (int k = 0, n = readings.size(); k < n; k++)
                    {
                        if (readings.size() > TempReadingSize)
                        {
                            readings.remove(0);
                        }
                    }
                }

                // Timestamps are trimmed by the same rule, independently of the readings list.
                if (readingTimes.size() > TempReadingSize)
                {
                    for (int k = 0, n = readingTimes.size(); k < n; k++)
                    {
                        if (readingTimes.size() > TempReadingSize)
                        {
                            readingTimes.remove(0);
                        }
                    }
                }

                // A comparison runs only with a full window; until then the grown list is just
                // saved. Once the window has filled, the saved list holds one entry fewer than the
                // window, so every later call adds one reading and runs a check.
                if (readings.size() == TempReadingSize)
                {
                    Logs.i(TAG, "list size *** " + readings.size() + " :: " + readings.toString() + " >> " + readingTimes.size() + " -- " + readingTimes.toString());

                    int oldTempReading = readings.get(0);
                    // The absolute change over the window is used, so both rises and falls count.
                    // E.g. an old delta of 2 and a new delta of 6 give 4, which is reported when
                    // the gradient setting (getTempLow) is 4 or less.
                    int deltaDifference = Math.abs(newTempReading - oldTempReading);
                    Date checkDate = new Date(readingTimes.get(0));
                    // Logs the number of seconds since the oldest timestamp in the window.
                    Logs.i("last_exc_ck", getDateDifference(checkDate) + " last check");

                    // Each check is recorded both in the database log and through Logger, with the
                    // same text.
                    mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Temperature Excursion check for " + beaconDevice.getId() +
                        " Where"+
                        "\nCurrent BLE Temperature: " + beaconDevice.getTempperature() +
                        "\nAmbient Temperature: " + mSettings.getTempAmbient() +
                        "\nLast Delta: " + oldTempReading +
                        "\nExcursion Delta: " + deltaDifference +
                        "\nGradient Temp.: " + mSettings.getTempLow() +
                        "\nLast few delta readings " + readings.toString());

                    Logger.log("Temperature Excursion check for " + beaconDevice.getId() +
                            " Where"+
                            "\nCurrent BLE Temperature: " + beaconDevice.getTempperature() +
                            "\nAmbient Temperature: " + mSettings.getTempAmbient() +
                            "\nLast Delta: " + oldTempReading +
                            "\nExcursion Delta: " + deltaDifference +
                            "\nGradient Temp.: " + mSettings.getTempLow() +
                            "\nLast few delta readings " + readings.toString());

                    // The comparison is inclusive, so a change equal to the gradient setting is
                    // reported.
                    if (deltaDifference >= mSettings.getTempLow())
                    {
                        mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, " **** Temperature Excursion send for " + beaconDevice.getId());
                        Logger.log(" **** Temperature Excursion send for " + beaconDevice.getId());
                        Logs.e("rise_exc", "Temperature excursion happen >> Temp LOw " + mSettings.getTempLow());

                        // Gradient time is the excursion duration converted to seconds and sent as
                        // a float string, such as "300.0" for 5 minutes.
                        float gtime = mSettings.getExcDuration() * 60;

                        ExcursionVM mModel = new ExcursionVM();
                        mModel.setGradientTime(gtime + "");
                        mModel.setImei(beacon_ID.toUpperCase());
                        mModel.setSensorValue(deltaDifference + "");
                        mModel.setExcursionType("TMP");

                        // The service receives the whole excursion as Gson JSON in the
                        // "excursion_details" extra.
                        String excursion_details = new Gson().toJson(mModel);
                        EXCURSION_TYPE = "TMP";

                        Intent excursionIntent = new Intent(context, LocationExcursionService.class);
                        excursionIntent.putExtra("excursion_details", excursion_details);
                        context.startService(excursionIntent);
                    }
                    else
                    {
                        Logs.i("rise_exc", deltaDifference + " < Delta Difference : No Excursion for this " + beaconDevice.getId());
                    }

                    // Drop the oldest reading
                    if (readings.size() == TempReadingSize)
                    {
                        // After the check the list shrinks to one entry below the window length.
                        // The reading added by the next call fills it again, so that call compares
                        // against the next-oldest value.
                        readings.remove(0);
                    }

                    Logs.e("reding_size", readings.toString() + " :Saving: " + readings.size());

                    // The timestamp list is saved without that removal, so between calls it holds
                    // one more entry than the readings list.
                    mSettings.saveTempReadings(beacon_ID, getListString(readings));
                    mSettings.saveTempReadingsSeen(beacon_ID, getSeenListString(readingTimes));

                    Logs.i(TAG, "saved list size " + readings.size() + " <> " +  beacon_ID);
                }
                else
                {
                    mSettings.saveTempReadings(beacon_ID, getListString(readings));
                    mSettings.saveTempReadingsSeen(beacon_ID, getSeenListString(readingTimes));
                }
            }

            if (beaconDevice.getBeaconType().equals("04"))
            {
                checkPressureExcursion(beacon_ID);
                checkGasExcursion(beacon_ID);
            }

            // Light is checked for these four beacon types; for any other type the skip is only
            // logged.
            if (beaconDevice.getBeaconType().equals("04") ||
                beaconDevice.getBeaconType().equals("01") ||
                beaconDevice.getBeaconType().equals("05") ||
                beaconDevice.getBeaconType().equals("07"))
            {
                checkLightExcursion(beacon_ID);
            }
            else
            {
                Logs.i("light_algorithm", "Skipped Light Excu :: " + beacon_ID + " :: " + beaconDevice.getBeaconType());
            }

        }
    }

    /**
     * Reports light going from 0 to a positive value. Only the last light reading is kept, as a
     * string, rather than a window of readings.
     */
    private void checkLightExcursion(String beacon_id)
    {
        TAG = "light_algorithm";

        if (beaconDevice == null)
            return;

        // The first sighting only stores the current value, so no light excursion can be reported
        // before a second reading arrives.
        if (mSettings.getBleLight(beacon_id) == null)
        {
            mSettings.saveBleLight(beacon_id, beaconDevice.getLight() + "");
            Logs.i(TAG, "first time in >> " + beaconDevice.getLight() + " :: " + beacon_id);
        }
        else
        {
            Logs.i(TAG, beaconDevice.getLight() + " :New Readings: " + beacon_id +
                " <<>> " + mSettings.getBleLight(beacon_id));

            // The stored string is parsed back to an int; it was written as getLight() + "", so it
            // holds an integer.
            int oldLightReading = Integer.valueOf(mSettings.getBleLight(beacon_id));
            int newLightReading = beaconDevice.getLight();

            Logs.i(TAG, oldLightReading + " <OLD " + beacon_id + " NEW> " + newLightReading);

            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Light Excursion check for " + beaconDevice.getId() +
                " Where"+
                "\nCurrent BLE Light: " + beaconDevice.getLight() +
                "\nOld Light: " + mSettings.getBleLight(beacon_id));

            Logger.log( "Light Excursion check for " + beaconDevice.getId() +
                    " Where"+
                    "\nCurrent BLE Light: " + beaconDevice.getLight() +
                    "\nOld Light: " + mSettings.getBleLight(beacon_id));

            // Only the transition counts: a stored 0 followed by a new 12 is reported, but 12
            // followed by 15, or 0 followed by 0, is not.
            if (oldLightReading == 0 && newLightReading > 0)
            {
                Logs.e(TAG, "Light excursion happened *** " + beacon_id);

                mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "**** Light Excursion send for " + beaconDevice.getId());
                Logger.log("**** Light Excursion send for " + beaconDevice.getId());

                float gtime = mSettings.getExcDuration() * 60;

                ExcursionVM mModel = new ExcursionVM();
                mModel.setGradientTime(gtime + "");
                mModel.setImei(beacon_id.toUpperCase());
                // Unlike the numeric checks, the sensor value sent is the raw new light reading,
                // not a difference.
                mModel.setSensorValue(newLightReading + "");
                mModel.setExcursionType("LIGHT");

                String excursion_details = new Gson().toJson(mModel);
                EXCURSION_TYPE = "LIGHT";

                Intent excursionIntent = new Intent(context, LocationExcursionService.class);
                excursionIntent.putExtra("excursion_details", excursion_details);
                context.startService(excursionIntent);
            }

            // The newest value replaces the stored one after every check, so a light that stays on
            // is reported once and again only after it has gone back to 0.
            mSettings.saveBleLight(beacon_id, newLightReading + "");
        }
    }

    /**
     * Uses the same window scheme as temperature, with ambient pressure minus rounded beacon
     * pressure and no timestamp list. It is called only for type "04" beacons.
     */
    private void checkPressureExcursion(String beacon_id)
    {
        TAG = "prs_algorithm";

        // A null history seeds the list with one delta and skips the comparison on this call.
        if (mSettings.getPresReadings(beacon_id) == null)
        {
            Logs.i(TAG, "First time seen " + beacon_id + " :: Pressure : " + beaconDevice.getPressure());
            int beaconCurrentPresH =  Math.round(beaconDevice.getPressure());
            // E.g. ambient 1013 and sensor 1009.6 give 1013 - 1010 = 3.
            int newPresReading = mSettings.getPressureAmbient() - beaconCurrentPresH;
            List<Integer> readings = new ArrayList<>();
            readings.add(newPresReading);

            mSettings.savePresReadings(beacon_id, getListString(readings));
        }
        else
        {
            Type type = new TypeToken<List<Integer>>() {}.getType();
            List<Integer> presReadings = new Gson().fromJson(mSettings.getPresReadings(beacon_id), type);

            Logs.i(TAG, "list size before " + presReadings.size());

            int beaconCurrentPresH =  Math.round(beaconDevice.getPressure());
            int newPresReading = mSettings.getPressureAmbient() - beaconCurrentPresH;

            presReadings.add(newPresReading);

            Logs.i(TAG, "list size after " + presReadings.size() + " <Pressure> " + beaconCurrentPresH + " :: " + beacon_id);
            Logs.i(TAG, "New Pressure Delta :: " + newPresReading);

            // Uses the same formula as temperature, so for a given duration the temperature,
            // pressure and gas windows all have the same length.
            int PresReadingSize = Math.round(mSettings.getExcDuration() * 60) / 30 + 1;
            // Trims from the front while the saved list is longer than the window.
            if (presReadings.size() > PresReadingSize)
            {
                for (int k = 0, n = presReadings.size(); k < n; k++)
                {
                    if (presReadings.size() > PresReadingSize)
                    {
                        presReadings.remove(0);
                    }
                }
            }

            // A check runs only with a full window; otherwise the grown list is saved for the next
            // call.
            if (presReadings.size() == PresReadingSize)
            {
                Logs.i(TAG, "list size pressure *** " + presReadings.size() + " :: " + presReadings.toString());

                int oldPressureReading = presReadings.get(0);

                // This is the absolute difference between the newest and oldest pressure delta; it
                // is reported when it equals or exceeds getPressureLow().
                int deltaPressureDifference = Math.abs(newPresReading - oldPressureReading);

                mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Pressure Excursion check for " + beaconDevice.getId() +
                    " Where"+
                    "\nCurrent BLE Pressure: " + beaconDevice.getPressure() +
                    "\nAmbient Pressure: " + mSettings.getPressureAmbient() +
                    "\nLast Delta: " + oldPressureReading +
                    "\nExcursion Delta: " + deltaPressureDifference +
                    "\nGradient Pressure " + mSettings.getPressureLow() +
                    "\nLast few delta readings " + presReadings.toString());

                Logger.log("Pressure Excursion check for " + beaconDevice.getId() +
                        " Where"+
                        "\nCurrent BLE Pressure: " + beaconDevice.getPressure() +
                        "\nAmbient Pressure: " + mSettings.getPressureAmbient() +
                        "\nLast Delta: " + oldPressureReading +
                        "\nExcursion Delta: " + deltaPressureDifference +
                        "\nGradient Pressure " + mSettings.getPressureLow() +
                        "\nLast few delta readings " + presReadings.toString());

                if (deltaPressureDifference >= mSettings.getPressureLow())
                {
                    mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "**** Pressure Excursion send for " + beaconDevice.getId());
                    Logger.log("**** Pressure Excursion send for " + beaconDevice.getId());

                    Logs.e("rise_exc_prs", "Temperature excursion happen >> Temp LOw " + mSettings.getPressureLow());

                    float gtime = mSettings.getExcDuration() * 60;

                    ExcursionVM mModel = new ExcursionVM();
                    mModel.setGradientTime(gtime + "");
                    mModel.setImei(beacon_id.toUpperCase());
                    mModel.setSensorValue(deltaPressureDifference + "");
                    mModel.setExcursionType("PRS");

                    String excursion_details = new Gson().toJson(mModel);
                    EXCURSION_TYPE = "PRS";

                    Intent excursionIntent = new Intent(context, LocationExcursionService.class);
                    excursionIntent.putExtra("excursion_details", excursion_details);
                    context.startService(excursionIntent);
                }
                else
                {
                    Logs.i("rise_exc_prs", deltaPressureDifference + " < Delta Difference : No Pressure Excursion for this " + beaconDevice.getId());
                }

                // Drop the oldest reading
                if (presReadings.size() == PresReadingSize)
                {
                    // Leaves one entry fewer than the window length, so the next reading completes
                    // the window again.
                    presReadings.remove(0);
                }

                mSettings.savePresReadings(beacon_id, getListString(presReadings));

                Logs.i(TAG, "saved pressure list size " + presReadings.size() + " <> " +  beacon_id + " >> > " + presReadings.toString());
            }
            else
            {
                mSettings.savePresReadings(beacon_id, getListString(presReadings));
            }
        }
    }

    /**
     * Uses the same window as pressure, but stores rounded raw gas values. The check therefore
     * measures change in the gas reading itself, with no ambient baseline.
     */
    private void checkGasExcursion(String beacon_id)
    {
        TAG = "gas_algorithm";

        Logs.i("gas_algorithm", beacon_id + " >> " + mSettings.getBleGas(beacon_id.toLowerCase()));

        // A null history seeds the list with the first rounded reading, with no comparison on this
        // call.
        if (mSettings.getGasReadings(beacon_id) == null)
        {
            Logs.i(TAG, "First time seen " + beacon_id + " :: GAS : " + beaconDevice.getGas());

            int newGasReadings =  Math.round(beaconDevice.getGas());
            List<Integer> readings = new ArrayList<>();
            readings.add(newGasReadings);

            mSettings.saveGasReadings(beacon_id, getListString(readings));
        }
        else
        {
            Type type = new TypeToken<List<Integer>>() {}.getType();
            List<Integer> gasReadings = new Gson().fromJson(mSettings.getGasReadings(beacon_id), type);

            Logs.i(TAG, "list size before " + gasReadings.size());

            int newGasReading =  Math.round(beaconDevice.getGas());
            gasReadings.add(newGasReading);

            Logs.i(TAG, "list size after " + gasReadings.size() + " <GAS> " + newGasReading + " :: " + beacon_id);
            Logs.i(TAG, "New GAS Reading :: " + newGasReading);

            // E.g. a 1 minute duration gives 60 / 30 + 1 = 3 readings, so the newest reading is
            // compared with the one added two calls earlier.
            int GasReadingSize = Math.round(mSettings.getExcDuration() * 60) / 30 + 1;
            if (gasReadings.size() > GasReadingSize)
            {
                for (int k = 0, n = gasReadings.size(); k < n; k++)
                {
                    if (gasReadings.size() > GasReadingSize)
                    {
                        gasReadings.remove(0);
                    }
                }
            }

            if (gasReadings.size() == GasReadingSize)
            {
                Logs.i(TAG, "list size pressure *** " + gasReadings.size() + " :: " + gasReadings.toString());

                int oldGasReading = gasReadings.get(0);

                // E.g. an old reading of 120 and a new one of 95 give 25, which is reported when
                // getGasLow() is 25 or less.
                int deltaGasDifference = Math.abs(newGasReading - oldGasReading);

                // The value labelled "Last Delta" here is the oldest raw gas reading, since gas is
                // stored without an ambient offset.
                mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Gas Excursion check for " + beaconDevice.getId() +
                    " Where"+
                    "\nCurrent BLE Gas: " + beaconDevice.getGas() +
                    "\nLast Delta: " + oldGasReading +
                    "\nExcursion Delta: " + deltaGasDifference +
                    "\nGradient Gas " + mSettings.getGasLow() +
                    "\nLast few delta readings " + gasReadings.toString());

                Logger.log("Gas Excursion check for " + beaconDevice.getId() +
                        " Where"+
                        "\nCurrent BLE Gas: " + beaconDevice.getGas() +
                        "\nAmbient Gas: " + oldGasReading +
                        "\nExcursion Delta: " + deltaGasDifference +
                        "\nGradient Gas " + mSettings.getGasLow() +
                        "\nLast few delta readings " + gasReadings.toString());

                if (deltaGasDifference >= mSettings.getGasLow())
                {
                    mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "**** Gas Excursion send for " + beaconDevice.getId());
                    Logger.log("**** Gas Excursion send for " + beaconDevice.getId());

                    Logs.e("rise_exc_prs", "Gas excursion happen >> Gas LOw " + mSettings.getGasLow());

                    float gtime = mSettings.getExcDuration() * 60;

                    ExcursionVM mModel = new ExcursionVM();
                    mModel.setGradientTime(gtime + "");
                    mModel.setImei(beacon_id.toUpperCase());
                    mModel.setSensorValue(deltaGasDifference + "");
                    mModel.setExcursionType("GAS");

                    String excursion_details = new Gson().toJson(mModel);
                    EXCURSION_TYPE = "GAS";

                    Intent excursionIntent = new Intent(context, LocationExcursionService.class);
                    excursionIntent.putExtra("excursion_details", excursion_details);
                    context.startService(excursionIntent);
                }
                else
                {
                    Logs.i("rise_exc_prs", deltaGasDifference + " < Delta Difference : No GAS Excursion for this " + beaconDevice.getId());
                }

                // Drop the oldest reading
                if (gasReadings.size() == GasReadingSize)
                {
                    // Keeps one reading fewer than the window length for the next call.
                    gasReadings.remove(0);
                }

                mSettings.saveGasReadings(beacon_id, getListString(gasReadings));

                Logs.i(TAG, "saved GAS list size " + gasReadings.size() + " <> " +  beacon_id + " >> > " + gasReadings.toString());
            }
            else
            {
                mSettings.saveGasReadings(beacon_id, getListString(gasReadings));
            }
        }
    }

    /**
     * Returns whole seconds from d1 to now as a string, truncated by integer division. E.g. 95,400
     * ms ago gives "95", and a time in the future gives a negative value. Only the seconds figure
     * is returned.
     */
    private String getDateDifference(Date d1)
    {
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

        return diffSeconds + "";
    }

    /**
     * Serializes the list as a JSON array such as [2,4,6], the form the check methods parse back
     * with a TypeToken.
     */
    private String getListString(List<Integer> old_list)
    {
        return new Gson().toJson(old_list);
    }

    /**
     * Uses the same JSON array form for the timestamp lists of epoch milliseconds.
     */
    private String getSeenListString(List<Long> old_list)
    {
        return new Gson().toJson(old_list);
    }
}
