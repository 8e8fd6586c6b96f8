/*
 * Sends one excursion location packet per service instance, built from the first filtered fix
 * delivered by BeeLocationManager. onCreate takes a wake lock, starts a background handler thread,
 * creates mSettings and a BeeLocationManager with this service as its callback. onStartCommand
 * parses the "excursion_details" extra into excursionVM, and gotLocation passes fixes that pass
 * BeeLocationSense to LocationHandler. The handler builds the packet, sends it through
 * SendExcursionTask over UDP or TCP as the settings say, and stops the service. excursionVM is
 * read when the handler runs, so it carries whatever the latest successful start parsed, or null.
 */
package com.elvovan.maab.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.model.CellLocationStateVM;
import com.elvovan.maab.model.ExcursionVM;
import com.elvovan.maab.model.GpsLocationStateVM;
import com.elvovan.maab.task.SendExcursionTask;
import com.elvovan.maab.util.DeviceUtil;
import com.elvovan.maab.util.Logs;

import java.lang.reflect.Type;

public class LocationExcursionService extends Service implements IBeeLocationManagerCallbacks {

    private static final String TAG = "excursin_srvc";
    /**
     * Set only by onStartCommand and handed to each new SendExcursionTask.
     */
    ExcursionVM excursionVM;
    private Looper mServiceLooper;
    private LocationHandler mServiceHandler;
    private BeeLocationManager mBeeLocationManager;
    MaabSettings mSettings;
    private SendExcursionTask mSendupdateTask;
    PowerManager.WakeLock mWakeLock;
    long starttime = 0;

    public LocationExcursionService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logs.i(TAG, "onCreate");

        // Unlike the core service, the wake lock and handler thread are created in onCreate, so
        // they exist for every start. onDestroy releases the lock and quits the thread without a
        // null check.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":MyWakeLock");
        mWakeLock.acquire();

        HandlerThread thread = new HandlerThread("LocationCoreThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();

        mServiceHandler = new LocationHandler(mServiceLooper);
        mSettings = new MaabSettings(this);
        mBeeLocationManager = new BeeLocationManager(this,this);
        mSettings.saveLogsInDB(BeeLogDB.TYPE_DEBUG, "started service");
        starttime = System.currentTimeMillis();
    }

    private final class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {

            // The packet carries device info, GPS state and an empty cell state only; no stations,
            // BLE list or sequence number are set here.
            final Location location = (Location) msg.obj;
            BeeLocationPacketVM beeLocationPacketVM = new BeeLocationPacketVM();

            beeLocationPacketVM.deviceInfoState.set(DeviceUtil.getDeviceInfo(LocationExcursionService.this));
            GpsLocationStateVM gpsLocationStateVM = new GpsLocationStateVM();
            gpsLocationStateVM.accuracy.set(location.getAccuracy());
            gpsLocationStateVM.altitude.set(location.getAltitude());
            gpsLocationStateVM.longitude.set(location.getLongitude());
            gpsLocationStateVM.latitude.set(location.getLatitude());
            gpsLocationStateVM.speed.set(location.getSpeed());
            beeLocationPacketVM.gpsLocationState.set(gpsLocationStateVM);
            CellLocationStateVM cellLocationStateVM = new CellLocationStateVM();
            beeLocationPacketVM.cellLocationState.set(cellLocationStateVM);


            // A task still held from an earlier message is cancelled before a new one is made with
            // the current excursionVM.
            if (mSendupdateTask != null && !mSendupdateTask.isCancelled())
                mSendupdateTask.cancel(true);
            mSendupdateTask = new SendExcursionTask(LocationExcursionService.this,excursionVM);
            boolean sent = false;
            BeeLocationPacketDB beeLocationPacketDB = new BeeLocationPacketDB(beeLocationPacketVM);
           // The comparison ignores case, so "UDP" and "udp" both choose UDP; any other value,
           // including "tcp", goes through TCP.
           if(mSettings.getSendServerType().toLowerCase().equals("udp")){
               Logs.i("exc_sent_message","From LocationExcusion UDP");
               sent = mSendupdateTask.sendSync(beeLocationPacketVM);
           }else{
               Logs.i("exc_sent_message","From LocationExcusion TCP");
               sent = mSendupdateTask.sendTcpSync(beeLocationPacketVM);
           }
            // The result is only logged; no retry or cache path exists here.
            Logs.i(TAG,sent+"Excursion Status "+ sent);

            // Stops after the first accepted fix.
            stopSelf();

        }
    }

    @Override
    public void gotLocation(Location location) {
        Logs.i("gotLocation","LocationExcuetion called");
        LocationSen sen = BeeLocationSense.getInstance().passBeeLocationSense(location);
        if (sen != null && sen.isPassBeeSense()) {
            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Excursion Call Got the location point; took " + (System.currentTimeMillis() - starttime) + " millis");
            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Excursion Call valid location: Speed: " + sen.getSpeed() + "   Accuracy: " + sen.getAccuracy());
            Message msg = mServiceHandler.obtainMessage();
            // The posted object is the location returned by the filter, not the raw callback
            // value.
            msg.obj = sen.getLocation();
            mServiceHandler.sendMessage(msg);
        } else {

            if (sen != null)
                mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "Excursion Call  AVOIDED JITTER POINT!!!!  speed: " + sen.speed + "  accuracy: " + sen.accuracy);
            else
                mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "Excursion Call AVOIDED JITTER POINT!!!!  speed: " + location.getSpeed() + "  accuracy: " + location.getAccuracy());


        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Returns START_STICKY on every path, so the system may restart the service with a null
        // intent, which is ignored.
        if (intent == null) {
            return START_STICKY;
        }

        try {
            String json = intent.getStringExtra("excursion_details");

            // A missing or blank extra leaves excursionVM as it was.
            if (json == null || json.trim().isEmpty()) {
                Logs.e("excursionVM_details", "No excursion_details found in Intent");
                return START_STICKY;
            }

            Gson gson = new Gson();
            Type type = new TypeToken<ExcursionVM>() {}.getType();
            excursionVM = gson.fromJson(json, type);

            if (excursionVM == null) {
                Logs.e("excursionVM_details", "Parsed excursionVM is null");
            } else {
                Logs.i("excursionVM_details",excursionVM.toString()+" Excursion Details "+json);
            }
        }catch (Exception e){
            // Parse errors are logged and swallowed; since the assignment never happens,
            // excursionVM keeps its previous value.
            Logs.e("excursionVM_details","Error parsing excursionVM: " + e.getMessage());
        }

        return START_STICKY;
    }
    @Override
    public void failedToConnect(Exception e) {
        mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "Excursion Location Service. something went wrong:" + e.getMessage());
        stopSelf();
    }

    @Override
    public void onDestroy() {
        mSettings.saveLogsInDB(BeeLogDB.TYPE_DEBUG, "stopped Excursion Location service. was up for " + (System.currentTimeMillis() - starttime) + " millisecs");

        mBeeLocationManager.disconnect();
        mWakeLock.release();
        // quit() drops messages still queued, so a fix posted but not yet handled is never sent.
        mServiceLooper.quit();
        super.onDestroy();
    }
}
