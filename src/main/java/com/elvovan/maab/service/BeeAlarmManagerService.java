package com.elvovan.maab.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.icu.util.Calendar;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.os.Process;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvovan.beacon.libs.BeaconDevice;
import com.elvovan.beacon.libs.BeaconFilter;
import com.elvovan.beacon.libs.BeaconIdentifier;
import com.elvovan.maab.Constants;
import com.elvovan.maab.DetectedActivitiesIntentService;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.activity.DashboardActivity;
import com.elvovan.maab.activity.RegisterActivity;
import com.elvovan.maab.activity.SettingActivity;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.db.shipment.ShipmentDBHelper;
import com.elvovan.maab.excursionutility.ExcursionAlgorithm;
import com.elvovan.maab.listeners.ConnectionListner;
import com.elvovan.maab.listeners.OnCacheSyncListener;
import com.elvovan.maab.listeners.ScanListener;
import com.elvovan.maab.model.shipment.Waypoint;
import com.elvovan.maab.receiver.NotificationActionReceiver;
import com.elvovan.maab.receiver.ScanReceiver;
import com.elvovan.maab.util.CommonUtility;
import com.elvovan.maab.util.Logger;
import com.elvovan.maab.util.Logs;
import com.elvovan.maab.util.MyExceptionHandler;
import com.elvovan.maab.util.NetworkStateReceiver;

import java.lang.reflect.Type;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Runs as a started-only service. Besides the loop, it receives PendingIntent scan results as a
 * ScanListener, network changes as a ConnectionListner and manual sync requests as an
 * OnCacheSyncListener. The SensorEventListener callbacks are empty.
 */
public class BeeAlarmManagerService extends Service implements SensorEventListener, ScanListener, ConnectionListner, OnCacheSyncListener {

    private final static String TAG = "alrmsrv";
    /**
     * Every startForeground call uses this same id, so each onStartCommand replaces the existing
     * ongoing notification instead of adding another.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 7680;

    private MaabSettings mSettings;

    /**
     * Set to this service in onCreate. It is the Context for the scan PendingIntents and for
     * starting DashboardActivity from the wake-up thread.
     */
    private Context context;

    /**
     * Looper and handler of the thread that runs the main loop; both are created in onCreate and
     * shut down in onDestroy.
     */
    private Looper mServiceLooper;
    private BeeAlarmManagerHandler mServiceHandler;
    /**
     * Looper and handler of the wake-up task. scanCallback replaces both on every result it
     * receives, each time on a newly started HandlerThread.
     */
    private Looper mWakeLooper;
    private TaskHandler mServiceWakeup;

    /**
     * Main-looper handler that reposts syncRunnable. It must exist before startSyncTimer is called
     * at the end of onCreate.
     */
    private Handler syncHandler;
    private ShipmentDBHelper shipmentDBHelper;

    public static final String ACTION_MAIN = "com.elvovan.maab.ACTION_MAIN";
    public static final String ACTION_OPEN_LOGGER = "com.elvovan.maab.ACTION_OPEN_LOGGER";
    public static final String ACTION_OPEN_MAP = "com.elvovan.maab.ACTION_OPEN_MAP";

    /**
     * Each run starts a cache sync and then, in the finally block, reposts itself even when the
     * sync throws. The delay is the sync frequency in minutes times 60000: a frequency of 15 gives
     * 900000 ms, and the L suffix keeps the product in long arithmetic.
     */
    Runnable syncRunnable = new Runnable() {
        public void run() {
            try {
                mSettings.startSyncCacheMessages();
            } finally {
                mSettings.getSyncFrequency();
                syncHandler.postDelayed(syncRunnable, mSettings.getSyncFrequency() * 60000L);
            }
        }
    };

    private SensorManager mSensorManager;
    private Sensor mPressure;
    private BeaconFilter beaconFilter; // Filters advertisement frames for beacon devices

    /**
     * Service UUIDs for the two scan filters. startScan assigns them only when loco scan is off;
     * otherwise they keep what they held (null if never assigned), and the filters are still built
     * from them.
     */
    private ParcelUuid mUuid = null;
    private ParcelUuid b8UUID = null;

    /**
     * Partial wake lock acquired in onCreate with no timeout and released only in onDestroy, so
     * the CPU keeps running through the loop's sleeps.
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * Request code shared by startScan and stopScan. Stopping matches the running scan only if the
     * PendingIntent is rebuilt with the same request code, component and action.
     */
    private int SCAN_RECEIVER_INTENT = 11223;


    /**
     * Registered in onCreate and unregistered in onDestroy; reports network changes to
     * connectionReceived.
     */
    private NetworkStateReceiver networkStateReceiver;
    private IntentFilter connectionFilter;

    /**
     * ACTION_BATTERY_CHANGED reports temperature in tenths of a degree Celsius, so 315 becomes
     * 31.5 and is stored as 31 after the int cast truncates; a missing extra gives 0. The ambient
     * value is overwritten only while neither manual mode nor manual temperature mode is set.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            float temperature = (float) temp / 10;

            if (!TheApplication.getSettings().isTempManualMode()
                    && !TheApplication.getSettings().isManualMode()) {
                TheApplication.getSettings().setTempAmbient((int) temperature);
            }

            Logs.i("ambient_temp", temperature + " Temp ");
        }
    };
    /**
     * Created in onCreate. Both scan paths register batteryReceiver with it, so they depend on
     * onCreate having run.
     */
    IntentFilter batteryFilter;
    // The battery receiver is registered once, at the first scan result of a running shipment.
    private boolean batteryReceiverRegistered;

    public BeeAlarmManagerService() {
        super();
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    //Scanner code
    ArrayList<BeaconDevice> scanResultList = new ArrayList<BeaconDevice>();
    /**
     * Scratch list for onScanResult: one result is added, passed to a BeaconFilter and cleared at
     * once, so between callbacks it holds at most one entry. The loop clears it too.
     */
    List<ScanResult> results = new ArrayList<>();
    /**
     * Parallel to scanResultList: the id at index i belongs to the device at index i.
     * setScanResult finds a device's slot by indexOf here, so both lists must grow and clear
     * together, as the loop does on every pass.
     */
    List<String> imeiList = new ArrayList<String>();

    /**
     * Callback-style scan handler. Each result restarts the wake-up task, runs the shipment check,
     * and adds any newly seen beacon id to the collected lists, ignoring ids already present.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            if (TheApplication.getSettings().isBleOn()) {
                // Stopping only clears the old task's flag, so that task exits after its current
                // sleep. Resetting isWakeupcalled makes the fresh task's first pass only arm
                // itself, so the dashboard launch comes only after a full 300000 ms sleep with no
                // newer result restarting the task.
                if (mServiceWakeup != null) {   // Just set cancel flag not hard stop.
                    if (mServiceWakeup._run) mServiceWakeup.stop();
                    isWakeupcalled = false;
                }

                try {
                    // A new background HandlerThread is started for every result, and one empty
                    // message starts TaskHandler's loop on it.
                    HandlerThread backgroundThread = new HandlerThread("TaskWakeupThread",
                            Process.THREAD_PRIORITY_BACKGROUND);
                    backgroundThread.start();

                    mWakeLooper = backgroundThread.getLooper();
                    mServiceWakeup = new TaskHandler(mWakeLooper);
                    Message msg = mServiceWakeup.obtainMessage();
                    mServiceWakeup.sendMessage(msg);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                Logs.i("stp_scann", "registered task for wake up");
            } else {
                // With BLE off, the wake-up task is stopped and the awake and display flags are
                // cleared, so no dashboard launch stays pending.
                if (mServiceWakeup != null && mServiceWakeup._run) mServiceWakeup.stop();
                TheApplication.isWake = false;
                TheApplication.enableDisplay = false;
            }

            if (TheApplication.getSettings().isShipmentRunning()) {
                Logs.i("isOnShipment", TheApplication.getSettings().isShipmentRunning() + " Shipment is running");
                // The receiver is registered only on the first result of a running shipment; the
                // flag lets onDestroy unregister it exactly once.
                if (!batteryReceiverRegistered)
                    registerReceiver(batteryReceiver, batteryFilter);
                batteryReceiverRegistered = true;
                checkParams(result);
            } else {
                Logs.e("isOnShipment", TheApplication.getSettings().isShipmentRunning() + " Shipment is not running");
            }

            Logs.i("single_scan", result.getDevice() + " Device :: " + results.size() + " :: " + scanResultList.size());
            results.add(result);
            // The filter decides which results are valid beacons; clearing right after keeps each
            // callback's check to its own result.
            BeaconFilter beaconFilter = new BeaconFilter(results);
            List<BeaconDevice> list = beaconFilter.getBeaconList();
            results.clear();
            Logs.i("single_scan", list.size() + " Got Validate Devices");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {

                    // The first device goes in without a check; after that, an id already in
                    // imeiList is skipped. Unlike setScanResult, this path keeps the first reading
                    // of a beacon and never replaces it.
                    if (scanResultList.size() == 0) {
                        scanResultList.add(list.get(i));
                        imeiList.add(list.get(i).getId());
                    } else if (!imeiList.contains(list.get(i).getId())) {
                        Logs.i("single_scan", "In New " + list.get(i).getId() + " -- " + scanResultList.size());

                        imeiList.add(list.get(i).getId());

                        scanResultList.add(list.get(i));


                        // The raw result is parsed again only to log gas and light values; a parse
                        // failure is logged and does not touch the lists.
                        BeaconIdentifier identifier = new BeaconIdentifier(result);
                        try {
                            BeaconDevice device = identifier.getBeaconDevice("");
                            if (device != null) {
                                Logs.i("gas_val", device.getGas() + " > " + device.getId() + " Light> " + device.getLight());
                            }
                        } catch (Exception e) {
                            Logs.e("gas_val", e.toString() + " error");
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            BeaconFilter beaconFilter = new BeaconFilter(results);
            beaconFilter.getScanResults();
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Static, so the adapter found by the last startScan is shared by every instance of the class.
     */
    static BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * True between a completed startScan and stopScan. The loop compares it with the BLE setting
     * each pass to decide whether to start or stop scanning.
     */
    boolean mIsScanning;

    /**
     * Handshake between scanCallback and TaskHandler: false means the next task pass only arms
     * itself, and true means that pass launches the wake-up.
     */
    private boolean isWakeupcalled = false;

    IntentFilter screenFilter;

    //----------------------------------------------------------------------------------------------------------------------------------------

    //Service code

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * createNotification runs first so startForeground is called right away, as a service started
     * with startForegroundService must do promptly. mSettings and context are set before the loop
     * thread starts, because its first pass uses both.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        createNotification();
        shipmentDBHelper = new ShipmentDBHelper(this);
        context = this;
        Logs.i(TAG, "onCreate");
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":MyWakeLock");
        mWakeLock.acquire();

        syncHandler = new Handler(Looper.getMainLooper());
        // Replaces the default handler for every thread in the process, not only this service's
        // threads.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        // Both activities get this service as their OnCacheSyncListener, so a sync request from
        // either one reaches syncMessages.
        DashboardActivity.bindCacheListener(this);
        SettingActivity.bindCacheListener(this);
        mSettings = TheApplication.getSettings();

        //Running service code
        HandlerThread thread = new HandlerThread("LocationAlarmThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        // One empty message starts handleMessage, which loops until stopped, so this thread
        // handles no other message for the service's lifetime.
        mServiceHandler = new BeeAlarmManagerHandler(mServiceLooper);
        Message msg = mServiceHandler.obtainMessage();
        mServiceHandler.sendMessage(msg);
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        beaconFilter = new BeaconFilter();

        // Commune mode is read only here. With it off at creation, no activity updates are
        // requested and activityReceiver stays null; turning the mode on later does not create
        // them in this instance.
        if (mSettings.isCommuneModeEnable()) {

            mActivityRecognitionClient = ActivityRecognition.getClient(this);
            mIntentService = new Intent(this, DetectedActivitiesIntentService.class);
            // Request code 1 with FLAG_MUTABLE, because activity recognition adds its result to
            // the intent that starts DetectedActivitiesIntentService.
            mPendingIntentActivityRecognize = PendingIntent.getService(this, 1, mIntentService, PendingIntent.FLAG_MUTABLE);
            requestActivityUpdatesHandler();

            activityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Missing extras fall back to type -1 and confidence 0. Since -1 matches no
                    // case in handleUserActivity, it is logged with the unknown label and is never
                    // counted as a vehicle, but it can still trigger the revert branch.
                    if (intent.getAction().equals(Constants.BROADCAST_DETECTED_ACTIVITY)) {
                        int type = intent.getIntExtra("type", -1);
                        int confidence = intent.getIntExtra("confidence", 0);

                        handleUserActivity(type, confidence);
                        Logs.i("activity_recvr", type + " : " + confidence);
                    }

                }
            };
        }

        // CONNECTIVITY_ACTION filter for NetworkStateReceiver, which reports back through
        // connectionReceived.
        connectionFilter = new IntentFilter();
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);


        //connectivity
        networkStateReceiver = new NetworkStateReceiver();

        registerReceiver(networkStateReceiver, connectionFilter);
        networkStateReceiver.bindListener(this);


        // Results from the PendingIntent scan started in startScan reach this service through
        // ScanReceiver and onResultReceive.
        ScanReceiver.bindListener(this);

        // With auto sync on, the first sync runs immediately inside onCreate, and later ones
        // follow on syncHandler.
        if (mSettings.isAutoCacheSyncEnabled())
            startSyncTimer();
    }

    /**
     * An exited waypoint cancels its pending work; otherwise the scan time is stored and a
     * one-time WaypointWorker is enqueued. Work is unique per waypoint name with REPLACE, so a
     * second scan before the first job ran cancels it and the newest payload wins. Two waypoints
     * with the same name share one slot.
     */
    private void waypointScanned(Waypoint waypoint) {
        WorkManager workManager = WorkManager.getInstance(this);

        if (waypoint.isExited()) {
            workManager.cancelUniqueWork(waypoint.getWaypointName());

            Logger.log("scan_track, for "+waypoint.getWaypointName() +" Already scanned");
            Logger.log("WaypointWorker " + waypoint.getWaypointName() + " is cancelled from " + getClass().getSimpleName());
        }
        else {
            // Save reported on timestamp
            long reportedOn = System.currentTimeMillis();

            Logger.log("scan_track, for "+waypoint.getWaypointName() +" just scanned");
            Logger.log("WaypointWorker " + waypoint.getWaypointName() + " is running from " + getClass().getSimpleName());
            // The reported time is set on the status before it is saved and before the waypoint is
            // serialized, so the database and the worker's JSON carry the same value.
            waypoint.getStatus().setReportedOn(reportedOn);
            shipmentDBHelper.insertUpdateWaypointStatus(waypoint.getStatus(),"reported_on");

            // Enqueue the waypoint scan event
            Data data = new Data.Builder().putString(WaypointWorker.WAYPOINT, new Gson().toJson(waypoint)).putBoolean(WaypointWorker.IS_ONE_TIME, true).build();
            OneTimeWorkRequest waypointWorkRequest = new OneTimeWorkRequest.Builder(WaypointWorker.class).setInputData(data).addTag(WaypointWorker.TAG).build();
            workManager.enqueueUniqueWork(waypoint.getWaypointName(), ExistingWorkPolicy.REPLACE, waypointWorkRequest);
        }
    }

    /**
     * Cancelling first keeps a repeated call from leaving two self-reposting chains. run() then
     * executes synchronously on the calling thread before reposting on the main looper.
     */
    private void startSyncTimer() {
        cancelCacheSyncTimer();
        syncRunnable.run();
    }

    /**
     * Removes the next pending run and tells settings to stop its sync; used both for restarts and
     * in onDestroy.
     */
    private void cancelCacheSyncTimer() {
        if (syncHandler != null && syncRunnable != null) {
            syncHandler.removeCallbacks(syncRunnable);
        }
        mSettings.stopSyncCacheMessages();
    }

    private void syncCachePackets() {
    }

    /**
     * Builds the ongoing notification: tapping it opens RegisterActivity in a fresh task, and the
     * two actions broadcast to NotificationActionReceiver with an action extra. The request codes
     * 3245, 1344 and 1444 keep the PendingIntents apart. The two broadcasts differ only in extras,
     * which PendingIntent matching ignores, so a shared code would make both buttons send the same
     * intent.
     */
    private void createNotification() {
        Intent mainActivityIntent = new Intent(this, RegisterActivity.class);
        mainActivityIntent.setAction(ACTION_MAIN);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 3245, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent loggerIntent = new Intent(this, NotificationActionReceiver.class);
        loggerIntent.putExtra("action", "logger");
        PendingIntent pendingIntentLogger = PendingIntent.getBroadcast(this, 1344, loggerIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent mapIntent = new Intent(this, NotificationActionReceiver.class);
        mapIntent.putExtra("action", "local_map");
        PendingIntent pendingIntentMap = PendingIntent.getBroadcast(this, 1444, mapIntent, PendingIntent.FLAG_IMMUTABLE);


        BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        // Notification channels exist only from Android O, so below it the builder gets an empty
        // id.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel();
        }
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("MaaT")
                .setTicker("Northwind is running")
                .setContentText("up and running...")
                .setSmallIcon(R.drawable.ic_notification_decklar)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(android.R.drawable.ic_dialog_info, "Logger", pendingIntentLogger)
                .addAction(android.R.drawable.ic_dialog_map, "Map", pendingIntentMap)
                .build();
        // From Android Q the foreground type is passed as location; older releases use the untyped
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(FOREGROUND_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);

    }


    /**
     * Set only when commune mode is on in onCreate; a non-null mIntentService tells onDestroy to
     * stop the detection service.
     */
    private ActivityRecognitionClient mActivityRecognitionClient;
    private PendingIntent mPendingIntentActivityRecognize;
    private Intent mIntentService;

    private BroadcastReceiver activityReceiver;

    /**
     * Requests updates every Constants.DETECTION_INTERVAL_IN_MILLISECONDS, delivered through the
     * PendingIntent to DetectedActivitiesIntentService. Both listeners are empty, so the outcome
     * of the request is not acted on here.
     */
    public void requestActivityUpdatesHandler() {
        Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(
                Constants.DETECTION_INTERVAL_IN_MILLISECONDS,
                mPendingIntentActivityRecognize);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    /**
     * Matches by fully qualified class name against the running-services list; from Android O that
     * list holds only the caller's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the channel with a fixed id at low importance and returns that id. Creating a
     * channel whose id already exists does not duplicate it, so repeated calls on each start keep
     * one channel. If the manager is missing, the service stops itself but the id is still
     * returned.
     */
    private synchronized String createChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "snap map fake location ";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel("snap map channel", name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return "snap map channel";
    }

    // Scan Received from receiver
    @Override
    public void onResultReceive(ScanResult result) {
        setScanResult(result);
    }

    /**
     * Only a change to an active network triggers syncCachePackets.
     */
    @Override
    public void connectionReceived(boolean isActive) {

        if (isActive) {
            syncCachePackets();
        }
    }

    /**
     * Restarts the sync chain, which also runs one sync immediately.
     */
    @Override
    public void syncMessages() {
        Logs.i("sync_click", "syncMessages, received");
        startSyncTimer();
    }

    /**
     * Requires fine location and, from Android Q, background location. Below Q, background access
     * comes with fine location, so only the first check matters.
     */
    public boolean hasLocationPermissions(Context context) {
        int fineLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasFineLocationPermission = (fineLocationPermission == PackageManager.PERMISSION_GRANTED);

        boolean hasBackgroundLocation = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasBackgroundLocation = (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
        } else hasBackgroundLocation = true;

        return hasFineLocationPermission && hasBackgroundLocation;
    }

    /**
     * A device without BLE, without a BluetoothManager or without an adapter shows a toast and
     * stops the whole service. If Bluetooth is merely off, it returns without setting mIsScanning,
     * so the loop retries on every pass, and the state receiver restarts the alarm service once
     * Bluetooth turns on.
     */
    public void startScan() {

        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "This device does not support Visybl beacons!", Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Toast.makeText(this, "No Bluetooth on this device", Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "No Bluetooth adapter", Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // Bluetooth is not enabled :)
            return;
        }
        // The scanner delivers results to ScanReceiver by filling in this intent, so from Android
        // M it is created mutable. stopScan must rebuild exactly the same intent.
        Intent scanIntent = new Intent(context, ScanReceiver.class);
        scanIntent.setAction("com.example.ACTION_FOUND");
        PendingIntent scanPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanPendingIntent = PendingIntent.getBroadcast(context, SCAN_RECEIVER_INTENT, scanIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            scanPendingIntent = PendingIntent.getBroadcast(context, SCAN_RECEIVER_INTENT, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        //BT scanner - start
        if (!mSettings.isLocoScan()) {
            b8UUID = ParcelUuid.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
            mUuid = ParcelUuid.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
        }

        final BluetoothLeScannerCompat scn = BluetoothLeScannerCompat.getScanner();
        // Low-latency mode with hardware batching off, so results arrive one at a time rather than
        // in batches.
        final ScanSettings settingsCompat = new ScanSettings.Builder()
                .setUseHardwareBatchingIfSupported(false)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();


        final List<ScanFilter> filters = new ArrayList<>();

        Logs.e("check_uuid", mUuid + " uuid in called");
        // A result passes if it matches either filter's service UUID.
        filters.add(new ScanFilter.Builder().setServiceUuid(b8UUID).build());
        filters.add(new ScanFilter.Builder().setServiceUuid(mUuid).build());

        // Scanning through a PendingIntent sends results to ScanReceiver without this object
        // holding a scan callback.
        scn.startScan(filters, settingsCompat, context, scanPendingIntent);

        mIsScanning = true;
        //BT scanner - stop

    }


    /**
     * Does nothing unless startScan set mIsScanning. Otherwise it rebuilds the PendingIntent with
     * the same request code, target and action so the scanner can match and stop the running scan.
     */
    private void stopScan() {
        Logs.i("rest_sn", "in stop scan out :: " + mIsScanning);
        if (mIsScanning) {
            Logs.i("rest_sn", "in stop scan");
            Intent scanIntent = new Intent(context, ScanReceiver.class);
            scanIntent.setAction("com.example.ACTION_FOUND");
            PendingIntent scanPendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scanPendingIntent = PendingIntent.getBroadcast(this, SCAN_RECEIVER_INTENT, scanIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                scanPendingIntent = PendingIntent.getBroadcast(this, SCAN_RECEIVER_INTENT, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            }
            Logs.i("rest_sn", "in stop scan");

            final BluetoothLeScannerCompat scn = BluetoothLeScannerCompat.getScanner();


            scn.stopScan(context, scanPendingIntent);
            mIsScanning = false;
        }
    }

    /**
     * Re-filters the single result, parses the beacon, and runs ExcursionAlgorithm only when its
     * id is in the BLE list stored in settings as a JSON array of strings. Any exception from
     * parsing, a null device or a null list is caught and printed, so that reading is skipped.
     */
    public void checkParams(ScanResult scanResult) {
        ScanResult result = new BeaconFilter(scanResult).getScanResult();

        if (result != null) {

            Logs.i("param_obs", result.getDevice() + " Device");
            BeaconIdentifier identifier = new BeaconIdentifier(result);
            try {
                BeaconDevice device = identifier.getBeaconDevice("");
                Logs.i("param_obs_param", device.getTempperature() + " :: " + device.getId());

                Gson gson = new Gson();
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                // This local list shadows the field imeiList; the field is not touched here.
                List<String> imeiList = gson.fromJson(TheApplication.getSettings().getBLEList(), listType);
                Logs.i("notification_data", imeiList.size() + " <" + device.getId() + "> " + imeiList.toString());
                Logs.i("press_obse", " Pressure " + device.getPressure() + " :: <P> " + device.getId());
                // The device id is lowercased but the stored entries are not, so an entry
                // containing capital letters never matches.
                if (imeiList.contains(device.getId().toLowerCase())) {

                    ExcursionAlgorithm algorithm = new ExcursionAlgorithm(this, device);
                    algorithm.findExcursion();
                } else {
                    Logs.e("notification_data", " **** not listed **** " + device.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Single Scan result
    private void setScanResult(ScanResult result) {
        // From Android 12 on, without BLUETOOTH_CONNECT the result is dropped before any shipment
        // or waypoint handling; older releases have no such permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        // During a shipment, the battery receiver is registered once and the excursion check runs
        // before the waypoint lookup.
        if (TheApplication.getSettings().isShipmentRunning()) {
            if (!batteryReceiverRegistered)
                registerReceiver(batteryReceiver, batteryFilter);
            batteryReceiverRegistered = true;
            checkParams(result);
        }

        if (beaconFilter == null)
            beaconFilter = new BeaconFilter();

        BeaconDevice device;
        // Loco scan selects a different decoder for the same result. A null device means the
        // result is not a usable beacon and ends handling here, before the waypoint lookup and the
        // list update.
        if (mSettings.isLocoScan()) {
            device = beaconFilter.getLocoBeaconDevice(result);
        } else {
            device = beaconFilter.getBeaconDevice(result);
        }
        if (device == null)
            return;
        // The waypoint is handled only if a shipment is active and the beacon id maps to one; the
        // list update below runs whatever these callbacks find.
        this.shipmentDBHelper.hasActiveShipment(hasShipment -> {
            if (hasShipment) {
                this.shipmentDBHelper.fetchWaypointByIMEI(device.getId(), waypoint -> {
                    if (waypoint != null) {
                        Logger.log("alrmsrv hasActiveShipment: " + hasShipment + " Waypoint: " + waypoint.getWaypointName());

                        boolean isRangeEnable = mSettings.isRangeEnabled();
                        // With range checking on, the RSSI must lie within both bounds, inclusive:
                        // with min -90 and max -40, a reading of -65 reports the waypoint and -95
                        // is ignored. With it off, every matched scan reports.
                        if (isRangeEnable) {
                            int rssi = device.getRssi();
                            if (rssi <= mSettings.getMaxRssi() && rssi >= mSettings.getMinRssi()) {
                                Logger.log("alrmsrv hasActiveShipment: " + hasShipment + " Valid rssi, " + mSettings.getMaxRssi() + " : " + mSettings.getMinRssi());
                                Logger.log("alrmsrv hasActiveShipment: " + hasShipment + " " + rssi + " Max: " + mSettings.getMaxRssi() + " Min: " + mSettings.getMinRssi());
                                waypointScanned(waypoint);
                            }
                        } else {
                            Logger.log("alrmsrv hasActiveShipment: " + hasShipment + " Range check is disabled");
                            waypointScanned(waypoint);
                        }
                    } else {
                        Logger.log("alrmsrv hasActiveShipment: " + hasShipment + " Waypoint: null");
                    }

                    return null;
                });
            }

            return null;
        });

        // Keeps one entry per beacon id with its newest reading: a known id replaces its old
        // device at the same index, and a new id is appended to both lists. The replace step
        // depends on the two lists staying parallel; an out-of-range index is caught and that
        // reading is dropped.
        if (scanResultList.size() == 0) {
            scanResultList.add(device);
            imeiList.add(device.getId());
        } else if (imeiList.contains(device.getId())) {

            try {
                int position = imeiList.indexOf(device.getId());
                scanResultList.set(position, device);

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {

            imeiList.add(device.getId());

            scanResultList.add(device);
        }


    }


    /**
     * Keeps the first result for each BluetoothDevice, in order. For [A, B, A, C], passes i=0 and
     * i=1 add A and B; i=2 finds A already seen, removes it and steps back to 1; the next i=2 is
     * C, which is added, giving [A, B, C] in both lists. An empty input returns an empty list, and
     * an exception stops the pass and returns what was collected so far.
     */
    public ArrayList<ScanResult> getUniqueList(List<ScanResult> bleVMList) {
        ArrayList<ScanResult> distinctElements = new ArrayList<ScanResult>();
        if (bleVMList.size() > 0) {
            Logs.i("send_test", "In Manager >0 ");
            List<BluetoothDevice> seenElements = new ArrayList<>();

            try {
                for (int i = 0; i < bleVMList.size(); i++) {
                    // After a removal from bleVMList, i steps back so that the element moved into
                    // the removed slot is checked too. The returned list is the deduplicated
                    // result, and the input list is also changed.
                    if (i != 0) {
                        if (!seenElements.contains(bleVMList.get(i).getDevice())) {

                            seenElements.add(bleVMList.get(i).getDevice());
                            distinctElements.add(bleVMList.get(i));
                        } else {
                            bleVMList.remove(i--);
                        }
                    } else {
                        seenElements.add(bleVMList.get(i).getDevice());
                        distinctElements.add(bleVMList.get(i));
                    }

                }
            } catch (NullPointerException nu) {
                nu.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return distinctElements;
    }

    /**
     * Reacts only to Bluetooth state changes. Only STATE_ON does more than log, asking
     * turnOnBleScan to restart the alarm service.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logs.e("blue_state", "Bluetooth Turn OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logs.e("blue_state", "Bluetooth Turning OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logs.i("blue_state", "Bluetooth Turn ON");
                        turnOnBleScan();

                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logs.i("blue_state", "Bluetooth Turning ON");
                        break;
                }
            }
        }
    };

    private void turnOnBleScan() {
        // Restart the alarm service when MaaB and BLE are both on
        if (mSettings.isMaaBOn()) {
            if (mSettings.isBleOn()) {
                Logs.i("blue_state", "called restart service");
                mSettings.restartAlarmService();
            }
        }


    }



    /*Start Service code*/

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //This line shows persistent alert every time Maab service is running.
        createNotification();

        // Registered on each start command so that Bluetooth turning on is noticed while the
        // service runs; onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // A START_STICKY restart delivers a null intent, and in that case the activity receiver is
        // not registered.
        if (intent == null)
            return Service.START_STICKY;
        else {
            // Detected-activity results arrive as local broadcasts with
            // BROADCAST_DETECTED_ACTIVITY and are handled by activityReceiver.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(activityReceiver, new IntentFilter(Constants.BROADCAST_DETECTED_ACTIVITY));
        }

        return Service.START_STICKY;
    }


    /**
     * Maps the detected type to a label, logs it, and in commune mode switches the loop interval.
     * Only the first vehicle detection saves the current interval as default and switches to the
     * motion interval; every detection refreshes the change time. Any other activity reverts only
     * when a default is saved, a change is active and at least 5 minutes have passed since the
     * last vehicle detection. With detections at 0 and 3 minutes, walking at 6 minutes does not
     * revert, but walking at 9 minutes does.
     */
    private void handleUserActivity(int type, int confidence) {
        String label = getString(R.string.activity_unknown);

        switch (type) {
            case DetectedActivity.IN_VEHICLE: {
                label = getString(R.string.activity_in_vehicle);
                break;
            }
            case DetectedActivity.ON_BICYCLE: {
                label = getString(R.string.activity_on_bicycle);
                break;
            }
            case DetectedActivity.ON_FOOT: {
                label = getString(R.string.activity_on_foot);
                break;
            }
            case DetectedActivity.RUNNING: {
                label = getString(R.string.activity_running);
                break;
            }
            case DetectedActivity.WALKING: {
                label = getString(R.string.activity_walking);
                break;
            }
            case DetectedActivity.STILL: {
                label = getString(R.string.activity_still);
                break;
            }
            case DetectedActivity.TILTING: {
                label = getString(R.string.activity_tilting);
                break;
            }
            case DetectedActivity.UNKNOWN: {
                label = getString(R.string.activity_unknown);
                break;
            }
        }

        Logs.e(TAG, "User activity: " + label + ", Confidence: " + confidence);
        mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "User activity: " + label + ", Confidence: " + confidence);
        Logger.log("User activity: " + label + ", Confidence: " + confidence);

        if (!mSettings.isCommuneModeEnable()) {
            return;
        }

        Logs.i("auto_intv_change", isInVehicle(type, confidence) + " <In Vehicle : Is Interval change " + mSettings.isIntervalChanged()
                + " :isValid duration " + isValidNotification() + " :: "
                + label + " - " + confidence);

        if (isInVehicle(type, confidence)) {

            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Activity CHange Detected:: IN VEHICLE DETECTED : SO INTERVAL CHANGE TO 1 MIN");
            Logger.log("Activity CHange Detected:: IN VEHICLE DETECTED : SO INTERVAL CHANGE TO: " + mSettings.getMotionPeriodicLocationAlarmInterval());

            Logs.i("auto_intv_change", "Activity CHange Detected:: IN VEHICLE DETECTED : SO INTERVAL CHANGE TO 1 MIN " +
                    "<Last CHange time> " + mSettings.getLastIntervalChangeTime());

            if (!mSettings.isIntervalChanged()) {
                // The current interval must be saved as default before it is overwritten, or the
                // revert would have nothing to return to.
                mSettings.setDefaultPeriodicLocationAlarmInterval(mSettings.getPeriodicLocationAlarmInterval());
                mSettings.setPeriodicLocationAlarmInterval(mSettings.getMotionPeriodicLocationAlarmInterval());

                mSettings.setChangeInterval(true);
                // restartAlarmService runs only on the first switch; later detections only refresh
                // the change time.
                mSettings.restartAlarmService();
            }
            mSettings.setLastIntervalChangeTime(System.currentTimeMillis());

            Logs.e(TAG, "auto_intv_change:: " + (mSettings.getDefaultPeriodicLocationAlarmInterval() / 60000) + " : " + (mSettings.getPeriodicLocationAlarmInterval() / 60000));

        } else {

            // Set to default if the original interval is not 0, change is done and the change was at least 5 minutes ago
            if (mSettings.getDefaultPeriodicLocationAlarmInterval() != 0 && mSettings.isIntervalChanged()
                    && isValidNotification()) {
                mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Activity CHange Detected :: Set Interval back to : " + mSettings.getDefaultPeriodicLocationAlarmInterval());
                Logger.log("Activity CHange Detected :: Set Interval back to : " + mSettings.getDefaultPeriodicLocationAlarmInterval());
                Logs.e("auto_intv_change", "Activity CHange Detected :: Set Interval back to : " + mSettings.getDefaultPeriodicLocationAlarmInterval());
                mSettings.setNormalPrfSettings();
                mSettings.restartAlarmService();
            }
        }

    }

    /**
     * A change time of 0 counts as valid. Otherwise the elapsed time is truncated to whole
     * minutes: 299999 ms is 4 minutes and returns false, while 300000 ms is 5 minutes and returns
     * true.
     */
    private boolean isValidNotification() {

        if (mSettings.getLastIntervalChangeTime() == 0)
            return true;
        else {
            long diff = System.currentTimeMillis() - mSettings.getLastIntervalChangeTime();
            long diffInMin = TimeUnit.MILLISECONDS.toMinutes(diff);
            Logs.i("check_diff", diffInMin + " Min");
            if (diffInMin < 5)
                return false;
            else
                return true;
        }

    }

    /**
     * Releases the wake lock, stops the sync chain and the scan, then unregisters the receivers,
     * including the battery receiver only if it was registered. Stopping the loop handler only
     * clears its flag, so the loop thread exits after its current sleep, and quitSafely then ends
     * the looper once that message returns.
     */
    @Override
    public void onDestroy() {
        Logs.i(TAG, "onDestory");
        mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "BeeAlarmManagerService Destroyed !!");
        mWakeLock.release();
        cancelCacheSyncTimer();
        stopScan();
        unregisterReceiver(networkStateReceiver);
        unregisterReceiver(mBroadcastReceiver);
        if (batteryReceiverRegistered)
            unregisterReceiver(batteryReceiver);
        stopForeground(true);
        if (mIntentService != null)
            stopService(mIntentService);

        stopSelf();

        if (mServiceHandler != null) {
            mServiceHandler.stop();
            mServiceHandler.removeCallbacksAndMessages(null);
            mServiceLooper.quitSafely();
        }


        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
        super.onDestroy();
    }

    /**
     * Runs the service's main loop inside a single message on its own looper. Clearing _run or an
     * interruption are the only ways to end it.
     */
    private final class BeeAlarmManagerHandler extends Handler {
        private boolean _run = true;

        public BeeAlarmManagerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Clears the loop flag. A sleep in progress is not interrupted, so the loop ends after it.
         */
        public void stop() {
            _run = false;
            stopForeground(true);
        }

        @Override
        public void handleMessage(Message msg) {

            // Each pass sends the beacons collected since the last pass and then clears the
            // collection, so the loop forwards a reading at most once.
            while (_run) {
                try {

                    mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Track Pings: BeeAlarmService size" + scanResultList.size());

                    Gson gson = new Gson();
                    String scanResults = gson.toJson(scanResultList);
                    // Without location permissions the location service is not started, yet the
                    // lists are still cleared below, so that pass's readings are dropped.
                    if (hasLocationPermissions(context)) {
                        Intent locationIntentService = new Intent(BeeAlarmManagerService.this, LocationCoreService.class);
                        locationIntentService.putExtra("scan_list", scanResults);
                        ContextCompat.startForegroundService(BeeAlarmManagerService.this, locationIntentService);
                    }


                    // setAlarm is retried each pass until it sets the change flag, which it does
                    // only when the window start is one whole hour ahead.
                    if (mSettings.isTimeWindowEnable() && !mSettings.getIsTimeWindowChangeSet()) {
                        setAlarm();
                    }

                    syncCachePackets();

                    scanResultList.clear();
                    imeiList.clear();
                    results.clear();


                    // Brings scanning in line with the BLE setting once per pass, so toggling BLE
                    // takes effect within one interval.
                    if (!mSettings.isBleOn() && mIsScanning) {
                        stopScan();
                    } else if (mSettings.isBleOn() && !mIsScanning) {
                        startScan();
                    }
                    // The sleep length is read fresh each pass, so a change made by
                    // handleUserActivity takes effect after the current sleep ends. An
                    // InterruptedException ends the loop; after any other exception the pass
                    // still sleeps before the next one.
                    Thread.sleep(mSettings.getPeriodicLocationAlarmInterval());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    _run = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(mSettings.getPeriodicLocationAlarmInterval());
                    } catch (InterruptedException ie) {
                        _run = false;
                    }
                }
            }
            // BeeAlarmManagerService was stopped
            stopForeground(true);
            // An interrupted sleep also reaches this point, so an interruption stops the whole
            // service rather than only the loop.
            stopSelf();
        }
    }

    /**
     * Wake-up task started by scanCallback. Its first pass only arms isWakeupcalled; each later
     * pass, after a 300000 ms sleep, marks the app awake with the display enabled and opens
     * DashboardActivity if the screen is off, or clears isFirstTime if it is on. It repeats every
     * 5 minutes until stopped.
     */
    private final class TaskHandler extends Handler {
        private boolean _run = true;

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The NullPointerException handler sits outside the loop, so any such exception ends
            // this task for good.
            try {
                while (_run) {
                    try {
                        if (!isWakeupcalled) {
                            isWakeupcalled = true;
                        } else {
                            Logs.i("stp_scann", "*** IN size zero " + TheApplication.isScreenOff + " :Screen FirstTime: " + TheApplication.isFirstTime);
                            TheApplication.isWake = true;
                            TheApplication.enableDisplay = true;
                            Intent in = new Intent(context, DashboardActivity.class);
                            // A service has no task of its own, so the activity starts in a new one.
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (TheApplication.isScreenOff) {
                                context.startActivity(in);
                            } else {
                                TheApplication.isFirstTime = false;
                            }
                        }
                        // 300000 ms is 5 minutes; an interrupt during the sleep ends the loop.
                        Thread.sleep(300000);
                    } catch (InterruptedException e) {
                        _run = false;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only clears the flag; the task exits after its current sleep.
         */
        public void stop() {
            _run = false;
        }

    }

    /**
     * Schedules the time-window work once the configured start is one whole hour after the current
     * time. For a start of 08:30, the gap at 07:10 is 1 h 20 min, counted as 1, so work is
     * scheduled with the end time. At 07:40 the gap counts as 0, and a start earlier than now
     * counts as negative, so nothing happens. A start of "0" skips the check, and a malformed time
     * string throws and is caught.
     */
    private void setAlarm() {

        try {

            String lockStart = mSettings.getWakeupDurationStartTime();
            String lockEnd = mSettings.getWakeupDurationEndTime();

            if (!lockStart.equalsIgnoreCase("0")) {
                String[] separated = lockStart.split("[:]", 0);

                // The time is split on the colon, so "08:30" gives hour 8 and minute 30.
                int startHour = Integer.parseInt(separated[0]);
                int startMin = Integer.parseInt(separated[1]);

                Calendar c = Calendar.getInstance();

                LocalTime endTime = LocalTime.of(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0);
                LocalTime startTime = LocalTime.of(startHour, startMin, 0);

                // ChronoUnit.HOURS.between truncates toward zero and is negative when the start is
                // earlier in the day than now.
                long hours = ChronoUnit.HOURS.between(endTime, startTime);

                Logs.i("Difference is", "Hour-->" + hours);

                if (hours == 1) {
                    String[] separatedEnd = lockEnd.split("[:]", 0);

                    int endHour = Integer.parseInt(separatedEnd[0]);
                    int endMin = Integer.parseInt(separatedEnd[1]);

                    // The flag is set before scheduling, so the loop does not call setAlarm again
                    // even if scheduling throws.
                    mSettings.setIsTimeWindowChangeSet(true);
                    Logger.log("scheduleWork called from BeeAlarmManagerService");
                    CommonUtility.scheduleWork(this, startHour, startMin, endHour, endMin);
                    CommonUtility.setRepeatedScheduled(this, startHour, startMin, endHour, endMin);
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycling counts at any confidence, but a vehicle counts only above 60, so a confidence of
     * exactly 60 is not treated as in a vehicle.
     */
    private boolean isInVehicle(int type, int confidence) {
        if (type == DetectedActivity.ON_BICYCLE) {
            return true;
        } else if (type == DetectedActivity.IN_VEHICLE && confidence > 60)
            return true;
        else return false;
    }
}
