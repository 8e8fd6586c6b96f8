/*
 * Builds one tracking packet per start from the last known location, the cell stations read at
 * creation and a BLE scan list passed as JSON, then sends or caches it and stops. onStartCommand
 * goes foreground, takes a wake lock, starts a background handler thread, creates mSettings and
 * parses the "scan_list" extra, then hands LocationFetchServices.getLastLocation() to sendData.
 * sendData filters the fix through BeeLocationSense and posts a copy to LocationHandler, whose
 * handleMessage fills a BeeLocationPacketVM, splits scanList into batches of at most
 * getBLEDeviceCount devices, sends each through SendUpdateTask when auto cache sync is on and
 * records each outcome with savePacket. The handler reads mSettings, stations and scanList, so it
 * relies on onCreate and onStartCommand having run first. The other public methods request a fresh
 * fix, compare two fixes, read current cell tower ids and compare tower sets.
 */
package com.elvovan.maab.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvovan.beacon.libs.BeaconDevice;
import com.elvovan.maab.Constants;
import com.elvovan.maab.LocationData;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.model.BaseStation;
import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.model.CellInfo;
import com.elvovan.maab.model.CellLocationStateVM;
import com.elvovan.maab.model.GpsLocationStateVM;
import com.elvovan.maab.task.SendUpdateTask;
import com.elvovan.maab.util.DeviceUtil;
import com.elvovan.maab.util.Logger;
import com.elvovan.maab.util.Logs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public class LocationCoreService extends Service {
    private static final String TAG = "CoreSrv";
    private static final String TAG1 = "loc_core_serv";
    /**
     * Looper of the current handler thread; replaced on each start with an intent and quit in
     * onDestroy.
     */
    private Looper mServiceLooper;
    private LocationHandler mServiceHandler;
    private MaabSettings mSettings;
    private SendUpdateTask mSendupdateTask;
    PowerManager.WakeLock mWakeLock;
    /**
     * Set in onStartCommand so that sendData and onDestroy can log how long the fix and the whole
     * run took.
     */
    long starttime = 0;
    /**
     * Filled once in onCreate and reused for every packet this instance sends, so later starts of
     * the same instance do not refresh it.
     */
    private List<BaseStation> stations = new ArrayList<>();
    /**
     * Counts doSend calls across the life of this instance and is reset to 0 in onDestroy.
     */
    private int sendCount = 0;

    /**
     * Holds the devices from the latest "scan_list" extra and keeps its old contents when a start
     * carries no such extra.
     */
    private ArrayList<BeaconDevice> scanList = new ArrayList<>();

    /**
     * Runs on the background handler thread, so the network send and packet building stay off the
     * main thread.
     */
    private final class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // While a shipment is running this service sends nothing and stops at once.
            if(mSettings.isShipmentRunning()){
                stopSelf();
                return;
            }

            Location location = (Location) msg.obj;

            BeeLocationPacketVM beeLocationPacketVM = new BeeLocationPacketVM();

            // Device info is read fresh for every message; its userId decides below whether
            // anything is sent.
            beeLocationPacketVM.deviceInfoState.set(DeviceUtil.getDeviceInfo(LocationCoreService.this));
            // A null location yields a packet with a null GPS state instead of zeros.
            if (location!=null){
                GpsLocationStateVM gpsLocationStateVM = new GpsLocationStateVM();
                gpsLocationStateVM.accuracy.set(location.getAccuracy());
                gpsLocationStateVM.altitude.set(location.getAltitude());
                gpsLocationStateVM.longitude.set(location.getLongitude());
                gpsLocationStateVM.latitude.set(location.getLatitude());
                gpsLocationStateVM.speed.set(location.getSpeed());

                beeLocationPacketVM.gpsLocationState.set(gpsLocationStateVM);
            }else{
                beeLocationPacketVM.gpsLocationState.set(null);
            }
            // Serialised to JSON, or "" when no stations were collected in onCreate.
            beeLocationPacketVM.stations.set(getStationsListString(stations));
            CellLocationStateVM cellLocationStateVM = new CellLocationStateVM();
            beeLocationPacketVM.cellLocationState.set(cellLocationStateVM);
            // Set here for the single-send path; doSend reads the sequence again for each batch.
            beeLocationPacketVM.sequenceNumber.set(mSettings.getMaabSequence());
            // Holds the whole list for the single-send path; doSend overwrites it with each batch.
            beeLocationPacketVM.bleList.set(getBleListString(scanList));
            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Track Pings: LocationCoreService size"+ scanList.size());
            // A task still held from an earlier message is cancelled so only the new
            // SendUpdateTask is used for this packet and all its batches.
            if (mSendupdateTask != null && !mSendupdateTask.isCancelled())
                mSendupdateTask.cancel(true);
            mSendupdateTask = new SendUpdateTask(LocationCoreService.this);
            // Sending requires a userId longer than 4 characters; otherwise only an error is
            // logged and the service stops.
            if (beeLocationPacketVM.deviceInfoState.get() != null
                    && beeLocationPacketVM.deviceInfoState.get().userId.get() != null && beeLocationPacketVM.deviceInfoState.get().userId.get().length() > 4) {

                // now start sending the tracking info, in batches of at most the configured BLE device count.
                ArrayList<BeaconDevice> batch = new ArrayList<BeaconDevice>();
                // Example with a count of 10 and 23 devices: batches of 10, 10 and 3 give three
                // doSend calls, each with its own sequence number. A count of 0 never matches
                // batch.size() after an add, so the whole list goes out in the final send.
                if(scanList.size() > mSettings.getBLEDeviceCount()) {

                    for (BeaconDevice device : scanList) {

                        batch.add(device);
                        if (batch.size() == mSettings.getBLEDeviceCount()) {
                            doSend(beeLocationPacketVM, batch, stations);
                            // Clearing batch after doSend depends on the send and save having already
                            // read the list, because the list object itself is reused for the next
                            // batch.
                            batch.clear();
                        }
                    }

                    // Sends the leftover devices when the list size is not a multiple of the batch
                    // size.
                    if(!batch.isEmpty()) {
                        doSend(beeLocationPacketVM, batch, stations);
                    }
                } else {
                    // This path skips doSend, so sendCount does not change and bleList keeps the
                    // whole scan list set above, including "" for an empty list.
                    boolean isSent= false;
                    if (mSettings.isAutoCacheSyncEnabled())
                        isSent = mSendupdateTask.doSend(beeLocationPacketVM, scanList, stations);
                    savePacket(isSent, beeLocationPacketVM);
                }
            } else {
                mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "IMEI is NULL > " +beeLocationPacketVM.deviceInfoState.get().userId.get());
                    Logger.log("IMEI is NULL > " +beeLocationPacketVM.deviceInfoState.get().userId.get());
            }
            // One message per start: the service stops after handling it whatever the outcome.
            stopSelf();
        }
    }

    /**
     * Asks the fused provider for a new high accuracy fix and returns the Task for the caller to
     * observe.
     */
    public Task<Location> forceFreshLocation() {
        FusedLocationProviderClient fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this);

        CurrentLocationRequest currentLocationRequest = new CurrentLocationRequest.Builder()
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .setDurationMillis(12000) // wait max 12s for GPS
                .setMaxUpdateAgeMillis(0) // no cache, force new fix
                .build();

        CancellationTokenSource cts = new CancellationTokenSource();
        // The cancel is posted on the main looper so it fires even if the caller's thread is busy.
        Handler handler = new Handler(Looper.getMainLooper());

        // Cancel fallback in 15s
        handler.postDelayed(() -> cts.cancel(), 15000);

        return fusedLocationClient.getCurrentLocation(currentLocationRequest, cts.getToken());
    }
    /**
     * Treats the fix as stuck when it moved under 5 m and either has the same timestamp or a speed
     * within 0.1 of the previous one. Example: 3 m apart with speeds 1.00 and 1.05 gives true; 6 m
     * apart gives false. A null on either side gives false.
     */
    public boolean isGpsStuckBasic(Location prev, Location current) {
        if (prev == null || current == null) return false;

        float distance = prev.distanceTo(current);
        boolean samePosition = distance < 5; // <5 meters
        boolean sameTime = prev.getTime() == current.getTime();
        boolean speedSame = Math.abs(prev.getSpeed() - current.getSpeed()) < 0.1;

        Log.e("isGpsStuckBasic", "distance: " + distance+", noMovement: "+ samePosition+", sameTimestamp: "+sameTime+", noSpeedChange: "+ speedSame);
        return samePosition && (sameTime || speedSame);
    }

    /**
     * Reports a change only when the two sets share no tower id. Example: {A,B} and {B,C} share B,
     * so false; {A} and {C} give true. An empty or null previous set counts as a change, an empty
     * or null current set does not.
     */
    public boolean didCellTowersChange(Set<String> previous, Set<String> current) {
        if (previous == null || previous.isEmpty()) return true;
        if(current == null || current.isEmpty()) return false;
        // Check for any change
        Set<String> temp = new HashSet<>(previous);
        temp.retainAll(current);
        return temp.size() == 0; // No tower in common means the towers changed
    }

    /**
     * Builds ids as "mcc-mnc-cellid" for GSM, LTE, WCDMA and, from Android Q, NR cells; other cell
     * types add nothing. Returns an empty set when there is no telephony service or no cell list.
     */
    public Set<String> getCurrentCellIds() {
        Set<String> currentCellIds = new HashSet<>();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return currentCellIds;

        List<android.telephony.CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        if (cellInfos == null) return currentCellIds;

        for (android.telephony.CellInfo cellInfo : cellInfos) {
            if (cellInfo instanceof CellInfoGsm) {
                CellIdentityGsm identity = ((CellInfoGsm) cellInfo).getCellIdentity();
                currentCellIds.add(identity.getMcc() + "-" + identity.getMnc() + "-" + identity.getCid());
            } else if (cellInfo instanceof CellInfoLte) {
                CellIdentityLte identity = ((CellInfoLte) cellInfo).getCellIdentity();
                currentCellIds.add(identity.getMcc() + "-" + identity.getMnc() + "-" + identity.getCi());
            } else if (cellInfo instanceof CellInfoWcdma) {
                CellIdentityWcdma identity = ((CellInfoWcdma) cellInfo).getCellIdentity();
                currentCellIds.add(identity.getMcc() + "-" + identity.getMnc() + "-" + identity.getCid());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
                // NR identities expose MCC and MNC as strings, so this branch uses the string
                // getters.
                CellIdentityNr identity = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
                currentCellIds.add(identity.getMccString() + "-" + identity.getMncString() + "-" + identity.getNci());
            }
        }

        return currentCellIds;
    }


    /**
     * Only fixes that pass BeeLocationSense reach the handler, and a copy of the fix is posted so
     * the handler thread does not share the caller's object. Rejected fixes are logged and the
     * service stops again.
     */
    void sendData(Location location) {
        Logger.log("Location: Received " + location.getLatitude() + "," + location.getLongitude() + " acc=" + location.getAccuracy());
        // The fix is stored before filtering, so rejected fixes are saved as the last location
        // too.
        mSettings.saveLastLocation(location);
        LocationSen sen = BeeLocationSense.getInstance().passBeeLocationSense(location);
        if (sen != null && sen.isPassBeeSense()) {
            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Got the location point; took " + (System.currentTimeMillis() - starttime) + " millis");
            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "valid location: Speed: " + sen.getSpeed() + "   Accuracy: " + sen.getAccuracy());

            Message msg = mServiceHandler.obtainMessage();
            // The message carries a copy made here.
            msg.obj = new Location(location);
            mServiceHandler.sendMessage(msg);
            Logs.i("check_send","sent event to send");
        } else {
            if (sen != null)
                mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "AVOIDED JITTER POINT!!!!  speed: " + sen.speed + "  accuracy: " + sen.accuracy);
            else
                mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "AVOIDED JITTER POINT!!!!  speed: " + location.getSpeed() + "  accuracy: " + location.getAccuracy());
            stopSelf();

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            CellInfo cellInfo = new CellInfo(this);
            if (cellInfo.getStations() != null)
                stations.addAll(cellInfo.getStations());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Reuses the same packet object for every batch, replacing its sequence number and BLE list
     * before sending, then hands the result to savePacket.
     */
    private void doSend(BeeLocationPacketVM beeLocationPacketVM, ArrayList<BeaconDevice> deviceList, List<BaseStation> stations){
        beeLocationPacketVM.sequenceNumber.set(mSettings.getMaabSequence());
        beeLocationPacketVM.bleList.set(getBleListString(deviceList));
        boolean isSent = false;
        // Each call pushes this Date sendCount seconds further ahead (sendCount counts calls and is
        // reset in onDestroy), but the Date is not used after it is set.
        Date d = new Date();
        sendCount+=1;
        d.setTime(System.currentTimeMillis() + (sendCount*1000));
        if(mSettings.isAutoCacheSyncEnabled())
            isSent = mSendupdateTask.doSend(beeLocationPacketVM, deviceList, stations);
        savePacket(isSent, beeLocationPacketVM);
    }
    /**
     * Marks the packet as cached when the send failed or was skipped, then deletes or stores its
     * database record on a background thread and reports a pending ping test.
     */
    private void savePacket(boolean isSent, BeeLocationPacketVM beeLocationPacketVM){
        beeLocationPacketVM.isFromCache.set(!isSent);
        BeeLocationPacketDB beeLocationPacketDB = new BeeLocationPacketDB(beeLocationPacketVM);
        // This catch only covers scheduling the task; exceptions thrown inside the lambda happen
        // on the executor's thread and are not caught here.
        try {
            // Execute a task on a background thread
            Executors.newSingleThreadExecutor().execute(() -> {
                if (isSent) {
                    beeLocationPacketDB.delete();
                } else {
                    // The unsent count is checked before saving. Example: with a limit of 500 and
                    // 500 unsent packets already stored, this packet is dropped and a notification
                    // is shown.
                    long size = BeeLocationPacketDB.getUnsentCount();
                    Logs.e("savePacket", "total size: "+size);
                    if (size < mSettings.getMaxCacheLimit()) {
                        beeLocationPacketDB.setSent(false);
                        beeLocationPacketDB.save();
                    } else {
                        Logs.i("savePacket", "Ignoring cache because limit exceeded");
                        Logger.log("Ignoring cache because limit exceeded");
                        mSettings.showNotification("Cache limit reached", "You can further increase the limit from settings.", Constants.CACHE_LIMIT_NOTI_ID);
                    }
                }

            });
        } catch (Exception e) {
            Logger.log("Ignoring cache because crash happened: "+e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // capture the response for the ping test
        if (mSettings.getSendTest()){
            mSettings.setSendTest(false);
            if(isSent) {
                mSettings.showToast("Send ObserverLastPingValue Message Successfully !!");
                Logger.log("Send ObserverLastPingValue Message Successfully");
            }
            else {
                mSettings.showToast("Failed To Send ObserverLastPingValue Message !!");
                Logger.log("Failed To Send ObserverLastPingValue Message !!");
            }
        }
    }

    /**
     * Returns "" for a null or empty list, otherwise the Gson JSON of all stations.
     */
    private String getStationsListString(List<BaseStation> stations) {
        if (stations == null || stations.size() == 0)
            return "";
        Gson gson = new Gson();
        return gson.toJson(stations);
    }

    /**
     * Returns "" for a null or empty list, otherwise the Gson JSON of all devices.
     */
    private String getBleListString(ArrayList<BeaconDevice> deviceList) {
        if (deviceList == null || deviceList.size() == 0)
            return "";

        Gson gson = new Gson();
        return gson.toJson(deviceList);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service does not support binding; it is only started.
        return null;
    }

    /**
     * Wraps the coordinates and timestamp in a LocationData and passes it to the settings object.
     */
    private void addToFirebaseDB(double latitude, double longitude, long timestamp){
        LocationData locationData = new LocationData();
        locationData.setLat(latitude);
        locationData.setLon(longitude);
        locationData.setTimestamp(timestamp);
        mSettings.addFirebaseDB(locationData);
    }

    /**
     * Builds the ongoing notification required for the foreground start.
     */
    private Notification createNotification(){
        NotificationManager nm = null;
        // getSystemService(Class) exists from API 23; on O and later this branch always runs
        // first, so nm is set there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            nm = getSystemService(NotificationManager.class);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it unchanged, so doing this on every
            // start is harmless.
            NotificationChannel chan = new NotificationChannel("location_fetch", "Location Fetch", NotificationManager.IMPORTANCE_LOW);
            if (nm != null)
                nm.createNotificationChannel(chan);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "location_fetch");
        return notificationBuilder.setOngoing(true)
                .setContentTitle("Sending Data")
                .setContentText("Sending Data to the server...")
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the null intent check so that a sticky restart with a null intent also goes
        // into the foreground.
        startForeground(1001, createNotification());

        // A null intent skips the wake lock, handler thread and settings, so the service stays
        // foreground until stopped.
        if(intent == null) {
            return START_STICKY;
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A start before onDestroy replaces the wake lock and the handler thread, so the earlier
        // ones are let go first (the earlier thread still handles the message it was sent).
        if (mWakeLock != null)
            mWakeLock.release();
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":MyWakeLock");
        mWakeLock.acquire();

        if (mServiceLooper != null)
            mServiceLooper.quitSafely();
        HandlerThread thread = new HandlerThread("LocationCoreThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();

        mServiceHandler = new LocationHandler(mServiceLooper);

        // mSettings is first created here, so the handler and sendData can only use it after a
        // start with a non-null intent.
        mSettings = new MaabSettings(this);
        mSettings.saveLogsInDB(BeeLogDB.TYPE_DEBUG, "started service");
        starttime = System.currentTimeMillis();
        String scanString = intent.getStringExtra("scan_list");
        Gson gson = new Gson();
        if (scanString != null) {
            // A value that parses to null, such as "null", clears the list instead of keeping the
            // previous one.
            ArrayList<BeaconDevice> list = gson.fromJson(scanString, new TypeToken<List<BeaconDevice>>() {}.getType());
            if (list != null)
                scanList = list;
            else scanList.clear();
        }
        mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Track Pings: LocationCoreService onStartCommand size"+ scanList.size());

        // Without a last known location nothing is posted, and the service stops again.
        if (LocationFetchServices.getLastLocation() != null) {
            sendData(LocationFetchServices.getLastLocation());
        } else {
            stopSelf();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The log call is guarded because mSettings stays null when no start with a non-null
        // intent ever ran.
        try {
            mSettings.saveLogsInDB(BeeLogDB.TYPE_DEBUG, "stopped service. was up for " + (System.currentTimeMillis() - starttime) + " millisecs");
        } catch (Exception sd) {

        }
        // the wake lock and the handler thread are only created when a start intent was received
        if (mWakeLock != null)
            mWakeLock.release();
        if (mServiceLooper != null)
            mServiceLooper.quitSafely();
        stopSelf();
        stopForeground(true);
        // Restarts the send count for the next instance's packets.
        sendCount = 0;
        super.onDestroy();
    }
}
