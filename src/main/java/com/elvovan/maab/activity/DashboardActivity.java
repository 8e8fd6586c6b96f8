/*
 * Main dashboard screen for a device running shipments. onCreate binds the views, asks for
 * permissions, starts the location or BLE alarm services, opens the secondary Firebase database
 * and fetches the device's shipment plan over Retrofit. The fetched payload is stored through
 * ShipmentDBHelper, and every later redraw reads it back through that helper's callback. Once a
 * plan is stored, the activity observes DDSFirebase's payload LiveData, and its events go to
 * updateShipmentData. The journey dialog draws the waypoints, and accepting or rejecting one
 * writes an alert to Firebase. The application-level Observable drives the last-ping text, and
 * onDestroy must detach that observer and the payload observer.
 */
package com.elvovan.maab.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.adapter.DetailListAdapter;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.db.NotificationDB;
import com.elvovan.maab.db.shipment.ShipmentDBHelper;
import com.elvovan.maab.fcm.FCMTokenRefresh;
import com.elvovan.maab.listeners.OnCacheSyncListener;
import com.elvovan.maab.model.shipment.FetchShipmentPlan;
import com.elvovan.maab.model.shipment.PriorityType;
import com.elvovan.maab.model.shipment.ShipmentData;
import com.elvovan.maab.model.shipment.ShipmentPayload;
import com.elvovan.maab.model.shipment.Waypoint;
import com.elvovan.maab.receiver.PeriodicLocationAlarmManager;
import com.elvovan.maab.receiver.ShipmentReceiver;
import com.elvovan.maab.retrofitservices.ApiClient;
import com.elvovan.maab.retrofitservices.RetrofitApiInterface;
import com.elvovan.maab.service.ClearLogWorker;
import com.elvovan.maab.service.DDSFirebase;
import com.elvovan.maab.service.LocationFetchServices;
import com.elvovan.maab.service.ShipmentService;
import com.elvovan.maab.service.WaypointWorker;
import com.elvovan.maab.util.CommonDialogUtility;
import com.elvovan.maab.util.CommonUtility;
import com.elvovan.maab.util.ExtensionHelperKt;
import com.elvovan.maab.util.Logger;
import com.elvovan.maab.util.Logs;
import com.elvovan.maab.util.shipment.ShipmentPayloadParser;
import com.elvovan.maab.util.shipment.TriggerHelper;
import com.elvovan.maab.widget.CountDrawable;
import com.elvovan.maab.worker.LogUploadWorker;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements java.util.Observer so the application's shared observable can push new last-ping
 * values into update(), which redraws txtLastPing on the UI thread.
 */
public class DashboardActivity extends AppCompatActivity implements Observer {

    private static final String TAG = "DashboardActv";
    /**
     * Static, so whichever instance last ran initBT sets them and every instance shares them; both
     * are null until initBT has run.
     */
    static BluetoothAdapter bluetoothAdapter;
    static BluetoothManager bluetoothManager;
    /**
     * Request code for the system "enable Bluetooth" screen; onActivityResult compares against it
     * to tell that answer apart from every other result.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Permission request code that onRequestPermissionsResult routes back into checkPermissions.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1241;
    private static final int REQUEST_CODE_NOTIFICATION_PERMISSIONS = 1121231;
    /**
     * Request code for ACTIVITY_RECOGNITION; its result restarts the alarm service whether or not
     * the permission was granted.
     */
    private static final int PERMISSION_REQUEST_ACTIVITY_RECOGNITION = 3241;
    /**
     * Request code for the location settings screen opened from buildAlertMessageNoGps;
     * onActivityResult uses it to recheck the GPS provider when that screen returns.
     */
    static int GPS_CODE = 11;
    /**
     * Request code for the Play in-app update flow; onActivityResult has no dedicated branch for
     * it, so its result, like any non-Bluetooth result, reruns initScanService while BLE is on.
     */
    public static int FLEXIBLE_CODE = 1167;
    /**
     * Request code for the storage permission request; its result calls createFolder whatever was
     * granted.
     */
    public static final int REQUEST_FILE_ASK_PERMISSIONS = 111;
    /**
     * Static handle to the most recently created dashboard, assigned in onCreate and never cleared
     * in this class.
     */
    public static Activity mActivity;
    private TextView mDriver_number, mTemp_ambient, mTemp_low,
            mTemp_high, mTemp_medium, mPrs_low, mPrs_ambient, mGas_low, mGas_ambient;
    private LinearLayout mPetnet_detail_lay;
    private TextView mSchedule_depa, mSchedule_arrival;
    private TextView mEdge_number;
    private LinearLayout mInit_lay;
    private TextView mShipment_name;
    private TextView txtIMEI;
    private TextView txtPhoneNo;
    private TextView txtLastPing;
    private TextView txtCatcheMessage;
    private TextView txtCatcheMessageTitle;
    private TextView mShipment_account;
    private TextView mDeparture;
    private TextView mShip_name;
    /**
     * Storage-permission explanation dialog. Once it has been created it stays set, so later calls
     * to showRequestDialogue on the same instance return early instead of stacking a second
     * dialog.
     */
    private AlertDialog builder;
    private TextView mMode_text;
    private TextView mBle_count;
    private TextView mBle_imei;
    private TextView mVersion_name;
    /**
     * Created in onCreate before checkAppUpdate runs; the flexible update flow and completeUpdate
     * both go through this same instance.
     */
    private AppUpdateManager appUpdateManager;
    MaabSettings mSettings;
    private LocationManager manager;
    private TheApplication theApplication;
    /**
     * Options menu captured in onCreateOptionsMenu; setCount returns early while this is still
     * null.
     */
    Menu menu;
    private DevicePolicyManager mDevicePolicyManager;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private LottieAnimationView mShipment_start_btn;
    /**
     * Root of the secondary Firebase database; sendWaypointAlert builds its alert paths beneath
     * it.
     */
    private DatabaseReference databaseReference;
    /**
     * Journey dialog; it is null whenever the dialog is not shown, because the dismiss listener
     * clears it. The view fields below are bound once each time the dialog is built and reused on
     * every later redraw while it lives.
     */
    private AlertDialog shipBuilder = null;
    private TextView titleText = null;
    private ImageView close = null;
    private LinearLayout waypointLayout = null;
    private LinearLayout caseLayout = null;
    private TextView reportTxt = null;
    private TextView reachedTxt = null;
    private TextView reachedTime = null;
    private TextView addressLine = null;
    private TextView serviceTime = null;
    private TextView caseTitle = null;
    private TextView toastText = null;
    /**
     * Local shipment store; reads and writes report back through callbacks, so code that depends
     * on the stored shipment runs inside those callbacks.
     */
    private ShipmentDBHelper shipmentDBHelper;
    /**
     * Wrapper around the secondary Firebase app; it supplies the payload LiveData and the
     * update-UI LiveData this screen observes.
     */
    private DDSFirebase ddsFirebase;

    /**
     * True on API 29 and later, the level from which ACTIVITY_RECOGNITION has to be requested at
     * runtime.
     */
    private final boolean runningQOrLater = android.os.Build.VERSION.SDK_INT >= 29;

    /**
     * Sixty-second guard started when the start button is pressed; isTimerRunning records whether
     * it is live so startTimer and stopTimer never act twice.
     */
    private CountDownTimer timer;
    private boolean isTimerRunning = false;


    /**
     * Order matters here. Views and settings are bound first because almost every later call reads
     * them. ddsFirebase and databaseReference must exist before setUpRefresh, because a successful
     * fetch calls startFirebaseFetching.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);


        shipmentDBHelper = new ShipmentDBHelper(this);
        mActivity = this;
        mSettings = new MaabSettings(this);
        mShipment_name = findViewById(R.id.shipment_name);
        mShipment_account = findViewById(R.id.shipment_account);
        txtIMEI = findViewById(R.id.txt_imei);
        txtPhoneNo = findViewById(R.id.txt_phon_no);
        txtLastPing = findViewById(R.id.txt_last_ping);
        txtCatcheMessage = findViewById(R.id.catch_count);
        txtCatcheMessageTitle = findViewById(R.id.cahche_msg_title);
        mSchedule_depa = findViewById(R.id.schedule_depa);
        mSchedule_arrival = findViewById(R.id.schedule_arrival);
        mTemp_low = findViewById(R.id.temp_low);
        mTemp_medium = findViewById(R.id.temp_medium);
        mTemp_high = findViewById(R.id.temp_high);
        mTemp_ambient = findViewById(R.id.temp_ambient);
        mPrs_low = findViewById(R.id.pres_low);
        mPrs_ambient = findViewById(R.id.pres_ambient);
        mGas_low = findViewById(R.id.gas_low);
        mGas_ambient = findViewById(R.id.gas_ambient);
        mEdge_number = findViewById(R.id.edge_number);
        mDriver_number = findViewById(R.id.driver_number);
        mBle_count = findViewById(R.id.ble_count);
        mBle_imei = findViewById(R.id.ble_imei);
        mInit_lay = findViewById(R.id.init_lay);
        mMode_text = findViewById(R.id.mode_txt);
        mVersion_name = findViewById(R.id.app_version);
        mPetnet_detail_lay = findViewById(R.id.petnet_lay);
        mShipment_start_btn = findViewById(R.id.lottie_anim);
        mShip_name = findViewById(R.id.ship_name);
        mDeparture = findViewById(R.id.departure);
        srlDashboard = findViewById(R.id.srl_dashboard);
        pbDashboard = findViewById(R.id.pbDashboard);
        // Underlines the driver phone text by adding the underline flag to its existing paint
        // flags.
        mDriver_number.setPaintFlags(mDriver_number.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        theApplication = (TheApplication) getApplication();
        // Adds this activity to the application's observable so update() receives new ping values;
        // onDestroy removes it again.
        theApplication.getObserver().addObserver(this);
        // The storage folder check runs only when CommonUtility.isAndroidless10 reports true.
        if(CommonUtility.isAndroidless10())
            checkForWriteFile();
        // ACTIVITY_RECOGNITION is requested only in commune mode.
        if(mSettings.isCommuneModeEnable()){
            checkPhysicalActivityPermission();
        }

        setStartMaaB();

        showShipmentDetails();

        // Wake-up launch. Both static flags are cleared first so the next creation runs normally.
        // If the screen is already on, finish is requested at once; otherwise unlock shows the
        // window over the keyguard and finishes it a second later. finish does not stop this
        // method, so the rest of onCreate still runs.
        if (TheApplication.isWake) {
            Logs.i("srn_rcvr", "Waking up " + TheApplication.isWake);
            TheApplication.isWake = false;
            TheApplication.enableDisplay = false;
            Window w = getWindow();

            PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isOn = pw.isScreenOn();
            Logs.i("srn_rcvr", "Display ON " + w.isActive() + " >> " + isOn);
            if (isOn)
                finish();
            unlock();

        }

        // Kept in a field because onActivityResult queries the GPS provider through it after the
        // location settings screen returns.
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        txtIMEI.setText(mSettings.getDeviceImei());
        txtPhoneNo.setText(mSettings.getEdgeNumber());
        // Seeds the last-ping text with the observable's current value; update() keeps it current
        // after this.
        txtLastPing.setText(theApplication.getObserver().getValue());

        // Tapping the cache title shows the unsynced message count for three seconds.
        txtCatcheMessageTitle.setOnClickListener(v-> setUnsyncMessageCount());
        displayGPSWarning();
        // Checks background location access first, then logs the permission state either way.
        checkLoc11();

        setVersionName();
        appUpdateManager = AppUpdateManagerFactory.create(this);
        checkAppUpdate();


        FirebaseApp secondaryApp = FirebaseApp.getInstance(TheApplication.SECONDARY_FIREBASE);
        ddsFirebase = new DDSFirebase(this, TheApplication.SECONDARY_FIREBASE);
        ddsFirebase.authAnonymously();
        FirebaseDatabase db = FirebaseDatabase.getInstance(secondaryApp);
        // The static flag lets setPersistenceEnabled run once per process. Firebase rejects that
        // call once the database instance is already in use, which it would be when the activity
        // is recreated.
        if (!TheApplication.isPersistenceSet) {
            db.setPersistenceEnabled(true);
            TheApplication.isPersistenceSet = true;
        }
        databaseReference = db.getReference();


        Logs.i("fcm_token_test", mSettings.getFcmToken()+" ");

        notificationPermission();


        // The second argument is passed as null.
        FCMTokenRefresh mFCMRefresh = new FCMTokenRefresh(this, null);
        mFCMRefresh.checkToken();


        // Starts the first network fetch, so it has to come after ddsFirebase is assigned.
        setUpRefresh();
        ClearLogWorker.Companion.startWorker(this);

        // Each value emitted by TriggerHelper reruns the full refresh. Collection is bound to this
        // activity's lifecycle scope, so it stops when the activity is destroyed.
        TriggerHelper.collectTriggerInJava(LifecycleOwnerKt.getLifecycleScope(this), value -> {
            triggerRefresh();
            return null;
        });

        sendDeviceInformation();
    }

    /**
     * Posts device and server details once per install. The sent flag is set in onResponse, which
     * Retrofit calls for any HTTP response, including error statuses. A network failure leaves the
     * flag false, so the next onCreate tries again.
     */
    private void sendDeviceInformation() {
        if(TheApplication.mMaabSettings.isDeviceInformationSend()){
            return;
        }
        try {

            // The endpoint receives a JSON array that holds a single object with serverName,
            // deviceIMEI and log.
            JSONArray array = new JSONArray();
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("serverName",getServerName());
            mJsonObject.put("deviceIMEI",TheApplication.getSettings().getDeviceImei());
            mJsonObject.put("log",getAllDeviceDetails(this));
            array.put(mJsonObject);

            // Uses the OkHttp 3 create(MediaType, String) overload to send the array as a JSON
            // body.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), array.toString());
            ApiClient.getO2Client().create(RetrofitApiInterface.class)
                    .pushLogData(body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                            Log.d("API","Completed");
                            TheApplication.mMaabSettings.setDeviceInformationSend(true);
                        }

                        @Override
                        public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable throwable) {
                            Log.d("API","Failed");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored portal URL to a readable label by exact string comparison. The first
     * matching branch wins, and any other URL falls through to "Common".
     */
    public String getServerName(){
        String mServerUrl = TheApplication.getSettings().getPortalUrl();
        String serverName = "Common";
        if(mServerUrl.equals("https://view.portal-one.example")){
            serverName = "Production";
        }else if(mServerUrl.equals("https://view.portal-one.example")){
            serverName = "Production HPP";
        }else if(mServerUrl.equals("https://view.portal-two.example")){
            serverName = "Germany";
        }else if(mServerUrl.equals("https://view.portal-three.example")){
            serverName = "Regional";
        }else if(mServerUrl.equals("https://staging.portal-one.example")){
            serverName = "Staging";
        }else if(mServerUrl.equals("https://staging.portal-one.example")){
            serverName = "Staging Hpp";
        }else{
            serverName = "Common";
        }
        return serverName;
    }

    /**
     * Builds a single line of device facts. Example: "Android Device Details -> Manufacturer:
     * M,Brand: B,Model: X,Version: 13,SDK: 33,Version Name: 2.1". If the package lookup fails, the
     * string ends at the comma after the SDK value.
     */
    public String getAllDeviceDetails(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("Android Device Details -> ");
        builder.append("Manufacturer: ").append(Build.MANUFACTURER);
        builder.append(",Brand: ").append(Build.BRAND);
        builder.append(",Model: ").append(Build.MODEL);
        builder.append(",Version: ").append(Build.VERSION.RELEASE);
        builder.append(",SDK: ").append(Build.VERSION.SDK_INT);
        builder.append(",");
        // Get App Version
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            builder.append("Version Name: ").append(version).append("");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("DeviceDetails", builder.toString());
        return builder.toString();

    }


    // Set Refresh
    SwipeRefreshLayout srlDashboard;
    /**
     * Spinner shown during a shipment fetch; hideProgress runs once the network call returns,
     * whatever the outcome.
     */
    ProgressBar pbDashboard;
    /**
     * Sets the swipe spinner colour, then starts the first refresh. The refresh disables pulling
     * until a fetch result turns it back on.
     */
    private void setUpRefresh() {
        srlDashboard.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        triggerRefresh();
    }

    private void startFirebaseFetching() {
        ddsFirebase.fetchDBEntryPoint();
        // observeForever is not tied to the lifecycle. It is removed in onDestroy and at the start
        // of fetchShipmentData, so each refresh must detach before this attaches again, or
        // updateShipmentData would run once for every attached copy.
        ddsFirebase.getPayload().observeForever(payloadObserver);
    }
    /**
     * Redraws from the stored shipment at once, with the dialog kept closed, then shows the
     * spinner and starts the network fetch. Pull-to-refresh stays off until a fetch result calls
     * addSwipeRefresh, which stops a second pull from overlapping a fetch that is still running.
     */
    private void triggerRefresh() {
        setShipmentDetails(false);
        showProgress();
        fetchShipmentData();
        removeSwipeRefresh();
    }

    private void showProgress() {
        pbDashboard.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        pbDashboard.setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh is turned back on only when no shipment JSON is kept in settings, or when
     * the shipment ended. Example: event "SHIPMENT_START" with stored data leaves it off. An empty
     * event with stored data also leaves it off, while "SHIPMENT_DONE" turns it on.
     */
    private void addSwipeRefresh(String event) {
        if (mSettings.getPetnetShipData() == null || event.equals("SHIPMENT_TERMINATE") || event.equals("SHIPMENT_DONE")) {
            srlDashboard.setEnabled(true);
            srlDashboard.setOnRefreshListener(this::triggerRefresh);
        } else {
            removeSwipeRefresh();
        }
    }

    /**
     * Stops any running swipe animation, drops the listener and disables the gesture, so a pull
     * does nothing until addSwipeRefresh runs again.
     */
    private void removeSwipeRefresh() {
        srlDashboard.setRefreshing(false);
        srlDashboard.setOnRefreshListener(null);
        srlDashboard.setEnabled(false);
    }

    /**
     * First cancels pending WaypointWorker jobs and detaches the payload observer, so a refresh
     * never leaves two observers on the LiveData. Then it asks the server for this IMEI's plan.
     * The first FetchShipmentPlan argument and the client key are both empty strings.
     */
    private void fetchShipmentData() {
        WorkManager.getInstance(this).cancelAllWorkByTag("WaypointWorker");
        ddsFirebase.getPayload().removeObserver(payloadObserver);
        ApiClient.getClient("", true).create(RetrofitApiInterface.class)
                .fetchShipment(new FetchShipmentPlan("", mSettings.getDeviceImei()))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        ShipmentData shipmentData = null;
                        String event = "";
                        if (response.isSuccessful()) {
                            JsonObject mDataObj = response.body();
                            if (mDataObj != null) {
                                // The "payload" field holds a JSON string. It is parsed twice:
                                // once into ShipmentData for storage, and once into a JsonObject
                                // just to read shipment_status.
                                if (mDataObj.isJsonObject() && mDataObj.has("payload")) {
                                    String payload = mDataObj.get("payload").getAsString();
                                    shipmentData = ShipmentPayloadParser.INSTANCE.parseShipmentData(payload);
                                    JsonObject payloadJson = (new Gson()).fromJson(payload, JsonObject.class);
                                    if (payloadJson.has("shipment_status")) {
                                        // Turns the server status into the event names used
                                        // elsewhere: STARTED becomes SHIPMENT_START, COMPLETED
                                        // becomes SHIPMENT_DONE, NOT_STARTED becomes
                                        // START_SHIPMENT and shows the start button, and any other
                                        // value becomes SHIPMENT_TERMINATE. With no
                                        // shipment_status the event stays empty and the button
                                        // keeps its current visibility.
                                        switch (payloadJson.get("shipment_status").getAsString()) {
                                            case "STARTED":
                                                mShipment_start_btn.setVisibility(View.GONE);
                                                event = "SHIPMENT_START";
                                                break;
                                            case "COMPLETED":
                                                mShipment_start_btn.setVisibility(View.GONE);
                                                event = "SHIPMENT_DONE";
                                                break;
                                            case "NOT_STARTED":
                                                mShipment_start_btn.setVisibility(View.VISIBLE);
                                                event = "START_SHIPMENT";
                                                break;
                                            default:
                                                mShipment_start_btn.setVisibility(View.GONE);
                                                event = "SHIPMENT_TERMINATE";
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        // Only a parsed shipment is stored. The redraw, the swipe decision and the
                        // Firebase subscription wait for the insert callback, so they read the new
                        // data. If nothing parsed, for example on a non-2xx response, none of them
                        // run, and pull-to-refresh stays off from triggerRefresh.
                        if (shipmentData != null) {
                            final String finalEvent = event;
                            shipmentDBHelper.insertShipmentData(shipmentData, () -> {
                                setShipmentDetails(false);
                                addSwipeRefresh(finalEvent);
                                startFirebaseFetching();
                                return null;
                            });
                        }
                        // Runs right after the insert is queued, so the spinner may hide before
                        // the insert callback redraws the panel.
                        hideProgress();
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {


                        // A transport failure shows the error text, then re-enables
                        // pull-to-refresh by passing a terminal event, so the user can retry.
                        String strError = ExtensionHelperKt.getToString(t.getLocalizedMessage());
                        CommonDialogUtility.ShowDialog(DashboardActivity.this, strError);
                        addSwipeRefresh("SHIPMENT_TERMINATE");
                        hideProgress();
                    }
                });
    }

    /**
     * Reads the stored shipment asynchronously and fills the panel, or hides the panel when
     * nothing is stored. The departure value is in seconds and is scaled to milliseconds:
     * 1700000000 becomes 1700000000000. Passing true also opens the journey dialog.
     */
    private void setShipmentDetails(boolean isShowDetails) {
        shipmentDBHelper.fetchShipmentData(shipmentData -> {
            if (shipmentData != null) {
                Logs.i("Shipment", shipmentData.getShipmentName());
                mPetnet_detail_lay.setVisibility(View.VISIBLE);
                String shipment_id = shipmentData.getShipmentUUID();
                String shipment_name = shipmentData.getShipmentName();
                long departure = shipmentData.getScheduledDepartureOrigin() * 1000L;
                mShip_name.setText(shipment_name);
                mDeparture.setText(mSettings.getCompleteDateFromMillisec(departure));
                mShip_name.setPaintFlags(mDriver_number.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                mShip_name.setOnClickListener(v -> showShipmentInfoDialogue());
                // Starting a shipment hands off to ShipmentService: as a foreground service from
                // API 26 on, as a plain service before that. The reply comes through the listener
                // set in registerListener, which stops the timer. If no reply arrives within sixty
                // seconds, startTimer's onFinish stops the service and shows the button again.
                mShipment_start_btn.setOnClickListener(v -> {
                    Logger.log("Shipment Start button is pressed");
                    CommonDialogUtility.showProgressDialog(DashboardActivity.this, "Starting shipment...", false);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        startForegroundService(new Intent(DashboardActivity.this, ShipmentService.class));
                    } else {
                        startService(new Intent(DashboardActivity.this, ShipmentService.class));
                    }

                    mShipment_start_btn.setVisibility(View.GONE);
                    startTimer();
                });
                if (isShowDetails) {
                    showShipmentInfoDialogue();
                }
            } else {
                mPetnet_detail_lay.setVisibility(View.GONE);
            }
            return null;
        });
    }

    /**
     * Posts a high-importance notification with a "Start" action. The action broadcasts the
     * SHIPMENT_START action to ShipmentReceiver and carries the notification id. The same random
     * id is the PendingIntent request code, so each notification gets its own broadcast instead of
     * sharing one.
     */
    private void shipmentstartNotification(String message, String title) {
        int id = createID();
        Intent intent = new Intent(DashboardActivity.this, ShipmentReceiver.class);
        intent.setAction("com.elvovan.maab.SHIPMENT_START");
        intent.putExtra("notification-id", id);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "elvovan_maab_channel");
        Intent RightIntent = new Intent(DashboardActivity.this, DashboardActivity.class);
        RightIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultIntent = PendingIntent.getBroadcast(DashboardActivity.this, id, intent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification_decklar)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_launcher_background, "Start", resultIntent)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        // From API 26 the channel carries the importance, and creating a channel that already
        // exists leaves its importance as the user set it. Before API 26, the priority set on the
        // builder is used instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("elvovan_maab_channel",
                    "elvovan_maab_channel.push",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        } else {
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        notificationManager.notify(id, mBuilder.build());
    }


    /**
     * nextInt(8999) returns 0 to 8998, so ids range from 1000 to 9998. Two calls can return the
     * same id, and a repeated id replaces the earlier notification.
     */
    public int createID() {
        Random rand = new Random();

        return rand.nextInt(8999) + 1000;
    }

    /**
     * If CommonUtility.isAndroid10 is true and background location is missing, it shows the
     * explanation dialog. The permission logging runs in every case.
     */
    private void checkLoc11() {

        if (CommonUtility.isAndroid10()) {
            if (ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                showLocationRequestDialogue();
            }
        }
        CommonUtility.checkAndLogPermission(this);
    }

    /**
     * Cancelable explanation dialog. "OK" hands the actual permission request to
     * CommonUtility.locPermission11 and then closes the dialog; "Cancel" only closes it.
     */
    private void showLocationRequestDialogue() {
        AlertDialog locationBuilder;

        locationBuilder = new AlertDialog.Builder(this, R.style.LocationAlertDialogue).create();
        locationBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View dialogueView = LayoutInflater.from(this).inflate(R.layout.location_request_dialogue, null);
        locationBuilder.setCancelable(true);
        locationBuilder.setView(dialogueView);

        TextView ok = dialogueView.findViewById(R.id.ok);
        TextView message = dialogueView.findViewById(R.id.message);
        TextView cancel = dialogueView.findViewById(R.id.cancel);
        ImageView image = dialogueView.findViewById(R.id.img);
        cancel.setOnClickListener(v -> locationBuilder.dismiss());
        ok.setOnClickListener(v -> {
            CommonUtility.locPermission11(this);
            locationBuilder.dismiss();
        });

        locationBuilder.show();
    }

    /**
     * Reads the stored shipment before showing anything; when none is stored it only shows a
     * toast. The dialog and its view references are built only when none is showing. A call made
     * while it is open reuses the same views and just redraws the contents.
     */
    private void showShipmentInfoDialogue() {
        shipmentDBHelper.fetchShipmentData(shipmentData -> {
            if (shipmentData == null) {
                mSettings.showToast("No shipment details available");
            } else {
                if (shipBuilder == null) {

                    shipBuilder = new AlertDialog.Builder(this, R.style.FullScreenAlertDialogue).create();
                    shipBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    shipBuilder.setCancelable(true);
                    // Clearing the field on dismiss makes the next call inflate a new layout and
                    // rebind all the view fields.
                    shipBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            shipBuilder = null;
                        }
                    });
                    View dialogueView = LayoutInflater.from(this).inflate(R.layout.shipment_journey, null);
                    shipBuilder.setView(dialogueView);

                    titleText = dialogueView.findViewById(R.id.textView5);
                    close = dialogueView.findViewById(R.id.imageView);
                    waypointLayout = dialogueView.findViewById(R.id.waypoint_layout);
                    caseLayout = dialogueView.findViewById(R.id.case_layout);
                    reportTxt = dialogueView.findViewById(R.id.textView11);
                    reachedTxt = dialogueView.findViewById(R.id.textView6);
                    reachedTime = dialogueView.findViewById(R.id.textView7);
                    addressLine = dialogueView.findViewById(R.id.textView8);
                    serviceTime = dialogueView.findViewById(R.id.textView9);
                    caseTitle = dialogueView.findViewById(R.id.textView14);
                    toastText = dialogueView.findViewById(R.id.textView15);
                    reportTxt.setPaintFlags(reportTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    // Adjust the ScrollView's height if necessary
                    ScrollView scrollView = dialogueView.findViewById(R.id.scrollView2);
                    ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
                    // This listener stays registered and runs on every layout pass, capping the
                    // scroll area at 300dp. For example, on a density-2.0 screen the cap is 600
                    // px; a 900 px scroll view is cut to 600, and a 400 px one is left alone.
                    viewTreeObserver.addOnGlobalLayoutListener(() -> {
                        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, scrollView.getResources().getDisplayMetrics());

                        if (scrollView.getHeight() > maxHeight) {
                            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                            params.height = maxHeight;
                            scrollView.requestLayout();
                        }
                    });
                }
                // The heading uses the device's current date in the default locale, such as "Drop
                // location for Tue, Mar 5", not any date from the shipment.
                Date today = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d");
                String date = formatter.format(today);
                titleText.setText("Drop location for " + date);
                setDialogueData(shipmentData);

                // Set on each call because a rebuilt dialog brings a new close view.
                close.setOnClickListener(v -> shipBuilder.dismiss());
                shipBuilder.show();
            }
            return null;
        });
    }

    /**
     * Clears both containers and sorts the waypoint list in place by stop number, which also
     * reorders the list held by data. It then adds one row per waypoint, styled by which of its
     * entry, exit and reported times are non-zero. The first untouched waypoint, or a waypoint
     * that is entered but not yet exited or reported, becomes the upcoming stop shown in the
     * summary below.
     */
    private void setDialogueData(ShipmentData data) {
        if (data == null) {
            return;
        }
        waypointLayout.removeAllViews();
        caseLayout.removeAllViews();

        List<Waypoint> waypoints = data.getWaypoints();
        Collections.sort(waypoints, Comparator.comparing(Waypoint::getStopNo));
        Waypoint upcomingWaypoint = null;

        // isAllEntered stays true only if every waypoint has a non-zero exit time, and
        // isAllReported only if every reportedOn is non-zero. An empty list leaves both true, so
        // it shows the "covered" message unless the shipment is done.
        boolean isAllEntered = true;
        boolean isAllReported = true;
        caseTitle.setText("Cases");

        if (!data.getWaypoints().isEmpty()) {

            // Set once any row is pending. After that, later untouched rows take the plain branch
            // and are not marked upcoming. A later entered-but-unexited row still takes over the
            // upcoming slot.
            boolean isPending = false;

            for (int i = 0; i < waypoints.size(); i++) {

                final Waypoint waypoint = waypoints.get(i);


                Logs.i("waypoint_order", waypoint.getWaypointName() + " " + waypoint.getStopNo());

                LayoutInflater mInflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View child_view = mInflater.inflate(R.layout.waypoint_details_lay, null);

                TextView name = child_view.findViewById(R.id.name);
                RelativeLayout rela_lay = child_view.findViewById(R.id.relativeLayout);
                RelativeLayout bluetoothLayout = child_view.findViewById(R.id.bluetooth_lay);
                LinearLayout mEntered_lay = child_view.findViewById(R.id.enter_lay);
                LinearLayout mScanned_lay = child_view.findViewById(R.id.scanned_lay);
                RelativeLayout mEnter_rela = child_view.findViewById(R.id.enter_rela);
                RelativeLayout mScanned_rela = child_view.findViewById(R.id.scanned_rela);
                RelativeLayout mConfirm_tick_lay = child_view.findViewById(R.id.confirm_tick_lay);
                TextView mScanned_time = child_view.findViewById(R.id.scanned_time);
                TextView mEnter_time = child_view.findViewById(R.id.enter_time);
                TextView noterText = child_view.findViewById(R.id.textView15);
                ImageView imageView = child_view.findViewById(R.id.icon);
                ImageView bluetoothIcon = child_view.findViewById(R.id.bluetooth_icon);
                ImageView accept_icon = child_view.findViewById(R.id.accept_icon);
                ImageView reject_icon = child_view.findViewById(R.id.reject_icon);
                ImageView enter_icon = child_view.findViewById(R.id.enter_icon);
                ImageView scanned_icon = child_view.findViewById(R.id.scanned_icon);
                ImageView infoIcon = child_view.findViewById(R.id.ivInfo);

                // The info popup numbers the delivery instructions. The split matches a lone '|'
                // only, so "Gate A|Dock 3||B" gives "(1) Gate A" and "(2) Dock 3||B". A doubled
                // pipe stays inside one item.
                infoIcon.setOnClickListener(v->{
                    StringBuilder stringBuilder = new StringBuilder();

                    if (waypoint.getDeliveryInstruction().isEmpty()) {
                        stringBuilder.append("There is no specific navigation.");
                    } else {
                        String textToShow = waypoint.getDeliveryInstruction();
                        String[] lines = textToShow.split("(?<!\\|)\\|(?!\\|)");
                        for (int j = 0; j < lines.length; j++) {
                            String line = lines[j];
                            stringBuilder.append("(").append(j + 1).append(") ").append(line.trim()).append("\n\n");
                        }
                    }

                    View popupView = mInflater.inflate(R.layout.info_layout, null);
                    AppCompatTextView infoText = popupView.findViewById(R.id.infoText);
                    infoText.setText(stringBuilder.toString());
                    // Create and show the popup window
                    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            true);
                    // setElevation exists from API 21, so older devices show the popup without a
                    // shadow.
                    if (Build.VERSION.SDK_INT >= 21) {
                        popupWindow.setElevation(10);
                    }
                    popupWindow.showAsDropDown(v, 0, 0);
                });

                boolean isScanned;
                String imei = waypoint.getBeaconImei();

                // A non-empty beacon IMEI marks a beacon-scanned stop, and its scan section starts
                // visible. Later branches may hide it again.
                if (imei != null && !imei.equals("")) {
                    isScanned = true;
                } else
                    isScanned = false;

                // hasReached shows the confirm row with its accept and reject icons. Those feed
                // acceptReject by waypoint name.
                boolean isTouch = waypoint.getStatus().getHasReached();
                long entered = waypoint.getStatus().getExitTime();

                // check all waypoint is covered.
                if (waypoint.getStatus().getExitTime() == 0)
                    isAllEntered = false;

                if (waypoint.getStatus().getReportedOn() == 0)
                    isAllReported = false;

                //for touch toggle
                if (waypoint.getBeaconImei() != null && !waypoint.getBeaconImei().equals("")) {
                    bluetoothLayout.setVisibility(View.VISIBLE);
                    if (waypoint.getStatus().getReportedOn() == 0) {
                        bluetoothLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_text_grey));
                        bluetoothIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                    if (waypoint.getStatus().getReportedOn() != 0 || waypoint.getStatus().getExitTime() != 0) {
                        bluetoothLayout.setVisibility(View.GONE);
                    }
                } else {
                    bluetoothLayout.setVisibility(View.GONE);
                }

                Logs.i("waypoint_data", waypoint.getWaypointName() + " " + waypoint.getStatus().getEntryTime() + " " + waypoint.getStatus().getExitTime()
                        + " " + waypoint.getStatus().getReportedOn());

                mScanned_lay.setVisibility(isScanned ? View.VISIBLE : View.GONE);
                mConfirm_tick_lay.setVisibility(isTouch ? View.VISIBLE : View.GONE);
                noterText.setVisibility(View.GONE);

                accept_icon.setOnClickListener(v -> acceptReject(true, waypoint.getWaypointName(), data));
                reject_icon.setOnClickListener(v -> acceptReject(false, waypoint.getWaypointName(), data));

                // The branches cover the eight zero/non-zero combinations of entry, exit and
                // reportedOn. Example: entry 0, exit 0, reported 0 with nothing pending yet marks
                // the next stop, shows its note and records it as upcoming. The same all-zero
                // state after a pending row only draws a plain circle.
                if (waypoint.getStatus().getEntryTime() == 0 && waypoint.getStatus().getExitTime() == 0 && waypoint.getStatus().getReportedOn() == 0 && !isPending) {
                    rela_lay.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_border));
                    bluetoothLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_text_grey));
                    mScanned_lay.setVisibility(View.GONE);
                    noterText.setVisibility(View.VISIBLE);
                    bluetoothIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);
                    imageView.setVisibility(View.GONE);
                    isPending = true;
                    upcomingWaypoint = waypoint;
                } else if (waypoint.getStatus().getEntryTime() == 0 && waypoint.getStatus().getExitTime() == 0 && waypoint.getStatus().getReportedOn() == 0
                ) {
                    rela_lay.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_border));
                    mScanned_lay.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    isPending = true;
                } else if (waypoint.getStatus().getEntryTime() != 0 && waypoint.getStatus().getExitTime() == 0 && waypoint.getStatus().getReportedOn() == 0
                ) {
                    // entered but not yet exited or reported: this is the current stop
                    name.setTypeface(null, Typeface.BOLD);
                    imageView.setVisibility(View.GONE);
                    mEntered_lay.setVisibility(View.VISIBLE);
                    mEnter_time.setText(CommonUtility.getTime(waypoint.getStatus().getEntryTime()));
                    mScanned_lay.setVisibility(View.GONE);
                    bluetoothLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_text_grey));
                    bluetoothIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);
                    upcomingWaypoint = waypoint;
                    isPending = true;
                } else if (waypoint.getStatus().getEntryTime() != 0 && waypoint.getStatus().getExitTime() != 0 && waypoint.getStatus().getReportedOn() == 0
                ) {
                    name.setTypeface(null, Typeface.BOLD);
                    imageView.setVisibility(View.VISIBLE);
                    mEntered_lay.setVisibility(View.VISIBLE);
                    mEnter_time.setText(CommonUtility.getTime(waypoint.getStatus().getEntryTime()));
                    mScanned_time.setText("NA");
                    if (isScanned)
                        mScanned_lay.setVisibility(View.VISIBLE);
                    bluetoothLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_text_grey));
                    bluetoothIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);
                } else if (waypoint.getStatus().getEntryTime() == 0 && waypoint.getStatus().getExitTime() != 0 && waypoint.getStatus().getReportedOn() == 0
                ) {
                    name.setTypeface(null, Typeface.BOLD);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(ContextCompat.getColor(this, R.color.decklar_purple), android.graphics.PorterDuff.Mode.SRC_IN);
                    rela_lay.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_border));
                    if (isScanned)
                        mScanned_lay.setVisibility(View.VISIBLE);
                    mScanned_time.setText("NA");
                    mEntered_lay.setVisibility(View.VISIBLE);
                    if (waypoint.getStatus().getEntryTime() != 0) {
                        mEnter_time.setText(CommonUtility.getTime(waypoint.getStatus().getEntryTime()));
                    } else
                        mEnter_time.setText("NA");
                    bluetoothLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_text_grey));
                    bluetoothIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);
                } else if (waypoint.getStatus().getEntryTime() == 0 && waypoint.getStatus().getExitTime() == 0 && waypoint.getStatus().getReportedOn() != 0
                ) {
                    mEntered_lay.setVisibility(View.VISIBLE);
                    mEnter_time.setText("NA");
                    if (isScanned)
                        mScanned_lay.setVisibility(View.VISIBLE);
                    mScanned_time.setText(CommonUtility.getTime(waypoint.getStatus().getReportedOn()));
                    imageView.setVisibility(View.GONE);
                    rela_lay.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_border));
                    mScanned_time.setText(CommonUtility.getTime(waypoint.getStatus().getReportedOn()));
                } else if (waypoint.getStatus().getEntryTime() == 0 && waypoint.getStatus().getExitTime() != 0 && waypoint.getStatus().getReportedOn() != 0
                ) {
                    mEntered_lay.setVisibility(View.VISIBLE);
                    mEnter_time.setText("NA");
                    mScanned_time.setText(CommonUtility.getTime(waypoint.getStatus().getReportedOn()));
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(ContextCompat.getColor(this, R.color.decklar_purple), android.graphics.PorterDuff.Mode.SRC_IN);
                    rela_lay.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_border));
                    mScanned_time.setText(CommonUtility.getTime(waypoint.getStatus().getReportedOn()));
                } else if (waypoint.getStatus().getEntryTime() != 0 && waypoint.getStatus().getExitTime() == 0 && waypoint.getStatus().getReportedOn() != 0
                ) {
                    mEntered_lay.setVisibility(View.VISIBLE);
                    mEnter_time.setText(CommonUtility.getTime(waypoint.getStatus().getEntryTime()));
                    mScanned_time.setText(CommonUtility.getTime(waypoint.getStatus().getReportedOn()));
                    imageView.setVisibility(View.GONE);
                    mScanned_time.setText(CommonUtility.getTime(waypoint.getStatus().getReportedOn()));
                } else if (waypoint.getStatus().getEntryTime() != 0 && waypoint.getStatus().getExitTime() != 0 && waypoint.getStatus().getReportedOn() != 0
                ) {
                    mEntered_lay.setVisibility(View.VISIBLE);
                    mEnter_time.setText(CommonUtility.getTime(waypoint.getStatus().getEntryTime()));
                    mScanned_time.setText(CommonUtility.getTime(waypoint.getStatus().getReportedOn()));

                } else {
                    mScanned_time.setText(CommonUtility.getTime(waypoint.getStatus().getReportedOn()));
                }

                // Applied after the branch chain, so a zero entry time always greys the entry
                // chip, and a zero reportedOn greys the scanned chip, whatever the branch drew.
                if (waypoint.getStatus().getEntryTime() == 0) {
                    mEnter_rela.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_text_grey));
                    enter_icon.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);
                    mEnter_time.setTextColor(getColor(R.color.grey));
                }

                if (waypoint.getStatus().getReportedOn() == 0) {
                    mScanned_rela.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_text_grey));
                    scanned_icon.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);
                    mScanned_time.setTextColor(getColor(R.color.grey));
                }

                name.setText(waypoint.getWaypointName());
                waypointLayout.addView(child_view);
            }
        }

        // The summary picks one of three states, in priority order: shipment done, all waypoints
        // covered, or details of the upcoming stop with its case list.
        if (data.isShipmentDone()) {
            reachedTxt.setVisibility(View.GONE);
            reachedTime.setVisibility(View.GONE);
            addressLine.setVisibility(View.GONE);
            serviceTime.setVisibility(View.GONE);
            caseLayout.setVisibility(View.GONE);
            caseTitle.setVisibility(View.VISIBLE);
            caseTitle.setText("Shipment has been completed.");
        } else if (isAllEntered || isAllReported) {
            reachedTxt.setVisibility(View.GONE);
            reachedTime.setVisibility(View.GONE);
            addressLine.setVisibility(View.GONE);
            serviceTime.setVisibility(View.GONE);
            caseLayout.setVisibility(View.GONE);
            caseTitle.setVisibility(View.VISIBLE);
            caseTitle.setText("All the waypoints have been covered.");
        } else {
            caseLayout.setVisibility(View.VISIBLE);
            addressLine.setVisibility(View.VISIBLE);
            if (upcomingWaypoint != null) {
                if (upcomingWaypoint.getStatus().getEntryTime() != 0) {
                    reachedTxt.setVisibility(View.VISIBLE);
                    reachedTime.setVisibility(View.VISIBLE);
                    serviceTime.setVisibility(View.VISIBLE);
                    reachedTxt.setText("Reached");
                    reachedTime.setText(CommonUtility.getTime(upcomingWaypoint.getStatus().getEntryTime()));
                } else {
                    reachedTxt.setVisibility(View.VISIBLE);
                    reachedTxt.setText("Next");
                    reachedTime.setVisibility(View.GONE);
                    serviceTime.setVisibility(View.GONE);
                }
                addressLine.setText(upcomingWaypoint.getWaypointName());
                // Plural only above one, so 0 and 1 both read "minute": 0 gives "0 minute", 2
                // gives "2 minutes".
                if (upcomingWaypoint.getServiceTimeMinutes() > 1)
                    serviceTime.setText(upcomingWaypoint.getServiceTimeMinutes() + " minutes");
                else
                    serviceTime.setText(upcomingWaypoint.getServiceTimeMinutes() + " minute");
                if (!upcomingWaypoint.getCaseIds().isEmpty()) {
                    // Splits the case ids on commas and trims the spaces around each comma: "C1 ,
                    // C2,C3" gives C1, C2 and C3. Spaces at the very start or end of the whole
                    // string are kept.
                    List<String> caseIds = Arrays.asList(upcomingWaypoint.getCaseIds().split("\\s*,\\s*"));
                    Logs.i("waypoint_cases", caseIds.toString());

                    for (int i = 0; i < caseIds.size(); i++) {
                        LayoutInflater caseInflater = (LayoutInflater)
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View caseView = caseInflater.inflate(R.layout.case_layout, null);

                        TextView case_counts = caseView.findViewById(R.id.case_counts);
                        TextView address_line = caseView.findViewById(R.id.address);

                        case_counts.setText(caseIds.get(i));
                        caseLayout.addView(caseView);
                    }
                }
            } else {
                // With no upcoming stop and not every waypoint covered, the service time and case
                // heading are hidden.
                serviceTime.setVisibility(View.GONE);
                caseTitle.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Matches waypoints by name, ignoring case, so every waypoint with that name is updated.
     * Accept sets hasReached; reject zeroes reportedOn and the scan count. It then writes the
     * whole shipment to settings as JSON (not to shipmentDBHelper), sends the Firebase alert and
     * redraws the dialog from the changed object.
     */
    private void acceptReject(boolean isAccept, String name, ShipmentData data) {

        Logs.i("action_take", name + " : " + isAccept);

        ArrayList<Waypoint> rawList = data.getWaypoints();
        ArrayList<Waypoint> newList = new ArrayList<>();
        Waypoint updatedWaypoint = null;

        for (Waypoint w : rawList) {
            if (w.getWaypointName().equalsIgnoreCase(name)) {
                if (isAccept) {
                    w.getStatus().setHasReached(true);
                } else {
                    w.getStatus().setReportedOn(0);
                    w.getStatus().setScanCounts(0); // resetting scan count
                }
                newList.add(w);
                updatedWaypoint = w;
            } else {
                newList.add(w);
            }
        }

        if (updatedWaypoint != null) {
            data.setWaypoints(newList);
            mSettings.setPetnetShipData(new Gson().toJson(data));
            sendWaypointAlert(isAccept, updatedWaypoint, data);
            setDialogueData(data);
        }
    }

    /**
     * Accept is sent as LOW priority and reject as HIGH. The message and event come from
     * PriorityType. The timestamp is in milliseconds and becomes both the alert key and a seconds
     * field: 1700000000123 gives 1700000000.
     */
    private void sendWaypointAlert(boolean isAccept, Waypoint waypoint, ShipmentData data) {
        PriorityType priorityType =
                isAccept ? PriorityType.LOW : PriorityType.HIGH;
        long timestamp = CommonUtility.convertUtcToTimestamp(System.currentTimeMillis());
        long seconds = timestamp / 1000;
        String message = (priorityType.generateText(data.getDriverData().getDriverName(), waypoint.getWaypointName()));
        ShipmentPayload payload = new ShipmentPayload(data.getShipmentUUID(), "" + timestamp, priorityType.getEvent(), data.getFacilityUUID(), 0,
                priorityType.getLabel(), priorityType.getPriority(), seconds, message,
                data, data.getDriverData());
        Logs.e("scan_received", "sending, " + new Gson().toJson(payload));
        try {
            // The payload goes through Gson, then JSONObject (to add is_acknowledge = 0), then
            // back to a HashMap, because setValue stores maps. Gson turns every number in an
            // Object map into a Double, so the stored values are doubles.
            JSONObject param = new JSONObject(new Gson().toJson(payload));
            param.put("is_acknowledge", 0);
            Map<String, Object> map = new Gson().fromJson(param.toString(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Logs.i("account_data_id", data.getAccountUUID() + " :> Account ID");

            // The path is account/date/alerts/facility/shipment/timestamp. When the account UUID
            // is empty the account segment is left out. The completion callback fires on success
            // as well, with a null error, so the log line is written either way.
            if (!data.getAccountUUID().isEmpty()) {
                databaseReference.child(data.getAccountUUID()).child(mSettings.getCurrentDate()).child("alerts").child(payload.getFacilityUUID()).child(data.getShipmentUUID())
                        .child("" + timestamp).setValue(map,
                                (error, ref) -> {
                                    Logger.log("Facing error to send data to cosmos, " + error + " : ");
                                    Logs.i("firebase_complete", error + " :: " + ref.getRoot());
                                });
            } else {
                databaseReference.child(mSettings.getCurrentDate()).child("alerts").child(payload.getFacilityUUID()).child(data.getShipmentUUID())
                        .child("" + timestamp).setValue(map,
                                (error, ref) -> {
                                    Logger.log("Facing error to send data to cosmos, " + error + " : ");
                                    Logs.i("firebase_complete", error + " :: " + ref.getRoot());
                                });
            }

        } catch (JSONException e) {
            Logs.e("scan_received", "json error, " + e);
            e.printStackTrace();
        }

        // The local notification record is saved after every attempt, even when the JSON step
        // threw and nothing went to Firebase.
        NotificationDB notificationDB = new NotificationDB();
        notificationDB.setMessage(message);
        notificationDB.setCreateAt(System.currentTimeMillis());
        notificationDB.setReceived(false);
        notificationDB.save();
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
     * request.
     */
    private void notificationPermission() {

        if (android.os.Build.VERSION.SDK_INT >= 33) {


            ArrayList<String> permissionsNeeded = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);
            }


            if (permissionsNeeded.size() > 0) {

                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]),
                        REQUEST_CODE_NOTIFICATION_PERMISSIONS);
            }
        }
    }

    /**
     * Returns early while the count is already showing, so repeated taps do not stack messages.
     * The count is read off the main thread, and the text is set back on the UI thread. Example:
     * 120 unsent with a limit of 100 shows "120 message out of sync." plus the red warning. The
     * text hides after three seconds.
     */
    private void setUnsyncMessageCount() {

        if(txtCatcheMessage.getVisibility() == View.VISIBLE){
            return;
        }

        try {
            Executors.newSingleThreadExecutor().execute(() -> {
                long count = BeeLocationPacketDB.getUnsentCount();

                runOnUiThread(() -> {

                    if (txtCatcheMessage.getVisibility() == View.GONE)
                        txtCatcheMessage.setVisibility(View.VISIBLE);

                    String message = (count + " message out of sync.");
                    final String textToAdd = "\nCache Sync limit reached, Increase the limit from settings.";
                    SpannableString spannableString = new SpannableString(message + textToAdd);
                    // The red span covers only the appended warning, from the end of the count
                    // sentence to the end of the whole string. For "120 message out of sync." it
                    // starts at index 24.
                    spannableString.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)),
                            message.length(), // Start index of the span
                            message.length() + textToAdd.length(), // End index of the span
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    if (count >= mSettings.getMaxCacheLimit()) {
                        txtCatcheMessage.setText(spannableString);
                    } else {
                        txtCatcheMessage.setText(message);
                    }

                    // Handler() binds to the calling thread's looper. This code runs inside
                    // runOnUiThread, so the hide runs on the main thread.
                    new Handler().postDelayed(() -> txtCatcheMessage.setVisibility(View.GONE), 3000);
                });

            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Public entry point taking a View; it does exactly what tapping the cache title does.
     */
    public void showCached(View v) {
        setUnsyncMessageCount();
    }

    /**
     * Does nothing unless MaaB is on. With BLE on, it goes through the Bluetooth permission and
     * enable steps, which start the alarm service themselves; otherwise it starts the alarm
     * service at once.
     */
    private void setStartMaaB() {
        if (mSettings.isMaaBOn()) {

            if (mSettings.isBleOn()) {
                initScanService();
            } else {
                mSettings.startAlarmService();
            }

        }
    }

    /**
     * Bottom sheet listing the BLE entries stored in settings as a JSON string array. The adapter
     * receives whatever Gson returns for that string.
     */
    public void detailDialogue(View v) {

        View view = getLayoutInflater().inflate(R.layout.details_dialogue, null);
        final BottomSheetDialog dialog;
        dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(view);


        RecyclerView list = view.findViewById(R.id.list);
        TextView tv_info = view.findViewById(R.id.tv_info);
        Button done = view.findViewById(R.id.done);

        tv_info.setText("BLE Details \nAll the details based on last readings");

        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> values = gson.fromJson(TheApplication.getSettings().getBLEList(), type);

        DetailListAdapter adapter = new DetailListAdapter(this, values);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The no-GPS prompt appears only while MaaB is on.
     */
    private void displayGPSWarning() {
        if (mSettings.isMaaBOn()) {
            boolean isGPSEnabled = isGPSEnabled();
            if (!isGPSEnabled) {
                buildAlertMessageNoGps();
            }
        }
    }

    /**
     * API 28 and later ask LocationManager directly. Older releases read the LOCATION_MODE secure
     * setting, and a missing value counts as off.
     */
    private boolean isGPSEnabled() {
        if(Build.VERSION.SDK_INT >= 28) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            return manager.isLocationEnabled();
        }else {
            String locationModePref = Settings.Secure.LOCATION_MODE;
            int locationMode = Settings.Secure.getInt(getContentResolver(), locationModePref, Settings.Secure.LOCATION_MODE_OFF);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Not cancelable, so the user must choose. "Yes" opens location settings with GPS_CODE, so
     * onActivityResult can check the provider again when that screen returns.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, To continue let your device turn on location.")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, GPS_CODE);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Window flags that dismiss the keyguard, show over the lock screen and turn the screen on.
     * The activity then finishes itself after one second.
     */
    public void unlock() {

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);

    }


    /**
     * Acquires a proximity wake lock, so the screen goes dark while the sensor is covered. It is
     * held with no timeout until it is released.
     */
    public void turnOffScreen() {
        Log.v("ProximityActivity", "OFF!");

        mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, ":tag");

        mWakeLock.acquire();
    }

    /**
     * Fills the static panel from settings, not from shipmentDBHelper. It runs from both onCreate
     * and onResume. The BLE list is joined with commas: ["A","B"] shows a count of 2 and "A,B"; a
     * null list shows 0 and leaves the IMEI text unchanged.
     */
    public void showShipmentDetails() {

        setCount();
        Logs.i("shipment_detail", mSettings.getScheduleDeparture() + " Depa :: " + mSettings.isShipmentScheduled());
        if (!mSettings.isShipmentScheduled()) {
            // not schedule
            mInit_lay.setVisibility(View.VISIBLE);
            Logs.i("shipment_detail", "reach in VISIBLE Schedule");

        } else {
            mInit_lay.setVisibility(View.GONE);
            Logs.i("shipment_detail", "reach mid");
            Logs.i("shipment_detail", "reach end");
            mTemp_low.setText(mSettings.getTempLow() + "");
            mTemp_high.setText(mSettings.getTempHigh() + "");
            mTemp_medium.setText(mSettings.getTempMedium() + "");
            mDriver_number.setText(mSettings.getDriverPhone());
            mShipment_name.setText(mSettings.getShipmentName());
            mTemp_ambient.setText(mSettings.getTempAmbient() + "");
            mPrs_low.setText(mSettings.getPressureLow() + "");
            mPrs_ambient.setText(mSettings.getPressureAmbient() + "");
            mGas_low.setText(mSettings.getGasLow() + "");
            mEdge_number.setText(mSettings.getEdgeNumber());
            mShipment_account.setText(mSettings.getShipmentAccount());
            mShipment_account.setText(mSettings.getShipmentAccount());
            mMode_text.setText(Html.fromHtml("App is running in <u>VW mode</u>."));


            // A zero departure or arrival means none is scheduled, and the text view keeps its
            // previous contents.
            if (mSettings.getScheduleDeparture() != 0)
                mSchedule_depa.setText(mSettings.getCompleteDateFromMillisec(mSettings.getScheduleDeparture()));
            if (mSettings.getScheduleArrival() != 0)
                mSchedule_arrival.setText(mSettings.getCompleteDateFromMillisec(mSettings.getScheduleArrival()));

            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> values = gson.fromJson(TheApplication.getSettings().getBLEList(), type);

            if (values == null) {
                mBle_count.setText("0");
            } else {
                mBle_count.setText(values.size() + "");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < values.size(); i++) {
                    sb.append(i == 0 ? "" : ",").append(values.get(i));
                }
                mBle_imei.setText(sb.toString());
            }
        }
    }

    /**
     * The needed list is never filled here, so this always takes the else branch and goes on to
     * the storage check.
     */
    private void checkPermissions() {

        ArrayList<String> permissionsNeeded = new ArrayList<>();

        if (permissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]),
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE));

            checkForWriteFile();

        }
    }

    /**
     * Requests ACTIVITY_RECOGNITION only on API 29 and later and only when it is missing.
     */
    private void checkPhysicalActivityPermission(){

        Logs.i("check_act_perm", checkActivityPermission()+" Ispermitted");
        if (runningQOrLater && !checkActivityPermission()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, PERMISSION_REQUEST_ACTIVITY_RECOGNITION);
        }
    }

    private boolean checkActivityPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Grant results are not inspected. Each request code runs its follow-up step whether the user
     * allowed or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            checkPermissions();
        } else if (requestCode == REQUEST_FILE_ASK_PERMISSIONS) {
            createFolder();
        } else if(requestCode == PERMISSION_REQUEST_ACTIVITY_RECOGNITION){
            Logs.i("actv_permis", "reach in");
            mSettings.restartAlarmService();
        }
    }


    /**
     * From API 31, scanning and connecting need runtime permission, so the launcher asks first and
     * calls initBT from its callback. Older releases go straight to initBT.
     */
    private void initScanService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothPermissionRequest.launch(new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            });
        } else {
            initBT();
        }
    }

    /**
     * Registered as a field initializer, which satisfies the rule that registerForActivityResult
     * runs before the activity is started. The decision rests only on BLUETOOTH_CONNECT; the
     * BLUETOOTH_SCAN result is not read.
     */
    ActivityResultLauncher<String[]> bluetoothPermissionRequest = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions()
            , result -> {
                Boolean allAreGranted;
                allAreGranted = result.getOrDefault(android.Manifest.permission.BLUETOOTH_CONNECT, false);
                if (Boolean.TRUE.equals(allAreGranted)) {
                    initBT();
                } else {
                    mSettings.showToast("You need to allow this permission to use Background sync");
                }
            });

    /**
     * A device without BLE gets a toast but continues. With the adapter enabled and BLE on, the
     * alarm service starts. A disabled or missing adapter opens the system enable prompt, whose
     * answer arrives in onActivityResult under REQUEST_ENABLE_BT.
     */
    void initBT() throws NoClassDefFoundError {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "This device does not support beacons!", Toast.LENGTH_SHORT).show();
        }

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Toast.makeText(this, "No Bluetooth on this device", Toast.LENGTH_SHORT).show();
            return;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if(mSettings.isBleOn()){
                mSettings.startAlarmService();
            }
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /**
     * Opens settings directly and finishes the dashboard, so returning from settings creates a new
     * dashboard and runs onCreate again.
     */
    public void settingClick(View v) {
        startActivity(new Intent(DashboardActivity.this, SettingActivity.class));
        finish();
    }

    /**
     * Cancels the periodic location alarm set up through PeriodicLocationAlarmManager.
     */
    public void doneClick(View view) {
        PeriodicLocationAlarmManager.cancelAlarm(this);
    }


    /**
     * Every resume rebinds the service and worker callbacks, refreshes the badge and the settings
     * panel, and shows the settings info dialogue. The location foreground service starts only
     * when fine location is granted, and background location too from API 29.
     */
    @Override
    protected void onResume() {

        super.onResume();
        registerListener();
        setCount();
        showShipmentDetails();

        mSettings.showInfoDialogue(this);

        if (hasLocationPermissions(this)) {
            startLocationServiceSafely();
        }
    }

    /**
     * Skips the start when the service reports it is already running.
     * ContextCompat.startForegroundService falls back to startService before API 26.
     */
    private void startLocationServiceSafely() {
        if (!LocationFetchServices.isServiceRunning()) {
            Intent locationServiceIntent = new Intent(this, LocationFetchServices.class);
            ContextCompat.startForegroundService(this, locationServiceIntent);
        }
    }

    /**
     * Below API 29 there is no separate background location permission, so that half counts as
     * granted and only fine location decides.
     */
    public boolean hasLocationPermissions(Context context) {
        boolean fineLocationGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean backgroundLocationGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return fineLocationGranted && backgroundLocationGranted;
    }
    /**
     * Enqueues one log upload under the worker's tag. REPLACE cancels a pending upload with the
     * same name and puts this one in its place.
     */
    private void uploadLatestLogFile() {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(LogUploadWorker.class).build();
        WorkManager.getInstance(this).enqueueUniqueWork(
                LogUploadWorker.Companion.getTAG(), ExistingWorkPolicy.REPLACE,
                workRequest
        );
    }

    /**
     * Up to API 22, permissions are granted at install time, so the folder is created directly.
     * Later releases create it only if storage access is granted and otherwise show the
     * explanation dialog.
     */
    public void checkForWriteFile() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            createFolder();
        } else {
            if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                createFolder();
            } else {
                showRequestDialogue("checkForWriteFile");
            }
        }
    }

    /**
     * "OK" closes the dialog and asks for the missing storage permissions; the answer then goes to
     * createFolder through onRequestPermissionsResult.
     */
    public void showRequestDialogue(String from) {
        Logs.i("check_perms", "reach in " + from);

        if (builder != null)
            return;

        builder = new AlertDialog.Builder(this).create();
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View dialogueView = LayoutInflater.from(this).inflate(R.layout.request_dialogue, null);
        builder.setCancelable(true);
        builder.setView(dialogueView);

        TextView ok = dialogueView.findViewById(R.id.ok);
        TextView message = dialogueView.findViewById(R.id.message);
        TextView cancel = dialogueView.findViewById(R.id.cancel);
        ImageView image = dialogueView.findViewById(R.id.img);
        image.setImageResource(R.drawable.ic_files);
        message.setText("To write all the logs in file please allow Storage Permission for that.");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                checkFilePermissions();
            }
        });

        builder.show();
    }

    /**
     * Requests only the storage permissions that are missing. When both are already granted
     * nothing is requested, and this method does not create the folder.
     */
    public void checkFilePermissions() {

        ArrayList<String> permissionsNeeded = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]),
                    REQUEST_FILE_ASK_PERMISSIONS);
        }
    }

    /**
     * The ShipmentService reply closes the progress dialog, shows the message and stops the start
     * timeout; the flag is ignored. A WaypointWorker message redraws the panel and opens the
     * journey dialog. If the dialog is up and the message is non-empty, the message is shown in
     * the given colour until startCountDown clears it.
     */
    public void registerListener() {

        ShipmentService.bindListener((flag, message)-> {
            CommonDialogUtility.hideProgressDialog();
            mSettings.showToast(message);
            stopTimer();
        });

        WaypointWorker.Companion.initListener((message, color) -> {
            setShipmentDetails(true);
            if (shipBuilder != null && message != null && !message.isEmpty()) {
                Logs.i("waypoint_message", message);
                try {
                    toastText.setTextColor(color);
                    toastText.setText(message);
                    startCountDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * A new message cancels the previous countdown, so only the latest message's timeout clears
     * the text. A timeout setting of 5 gives 5000 ms. The one-second ticks do nothing.
     */
    private CountDownTimer countDownTimer = null;
    private void startCountDown() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        long inMill = (long) mSettings.getItineraryMessageTimeOut() * 1000;

        countDownTimer = new CountDownTimer(inMill, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                runOnUiThread(() -> {
                    // The dialog may have closed or been rebuilt since the message appeared. The
                    // null check skips clearing when none is showing.
                    if (shipBuilder != null) {
                        try {
                            toastText.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so setCount can reach the notification icon later; until this runs, setCount does
        // nothing.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The badge is refreshed every time the menu is prepared, so it follows the stored
        // notification count.
        this.setCount();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // When a settings password is set, settings opens only through the password dialog. The
        // method returns true for every item, including unknown ones.
        if (id == R.id.action_settings) {
            if (!mSettings.isSettingPasswordSet())
                startActivity(new Intent(this, SettingActivity.class));
            else {
                showSettingPasswordDialog();
            }

        } else if (id == R.id.ic_notification) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (id == R.id.action_account) {
            startActivity(new Intent(this, AccountActivity.class));
        }
        return true;
    }

    /**
     * Compares the trimmed entry with a value built from the last three characters of the stored
     * edge number plus a fixed suffix. A null edge number, or one shorter than three characters,
     * leaves only the suffix. An empty entry shows a prompt instead of being compared.
     */
    private void showSettingPasswordDialog() {
        AlertDialog locationBuilder = new AlertDialog.Builder(this).create();

        if (locationBuilder.getWindow() != null)
            locationBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View dialogueView = LayoutInflater.from(this).inflate(R.layout.setting_password, null);
        locationBuilder.setCancelable(true);
        locationBuilder.setView(dialogueView);

        Button continue_btn = dialogueView.findViewById(R.id.continue_btn);
        Button cancel = dialogueView.findViewById(R.id.cancel);
        TextInputEditText min_input = dialogueView.findViewById(R.id.min_input);
        cancel.setOnClickListener(v -> locationBuilder.dismiss());
        continue_btn.setOnClickListener(v -> {
            String password = min_input.getText().toString().trim();

            if (password.isEmpty()) {
                mSettings.showToast("Enter Password");
            } else {
                String edgeNumber = mSettings.getEdgeNumber();
                String lastThree = "";
                if (edgeNumber != null && edgeNumber.length() >= 3) {
                    lastThree = edgeNumber.substring(edgeNumber.length() - 3);
                }

                String expectedPassword = lastThree + "@MAAB";

                if (password.equals(expectedPassword)) {
                    locationBuilder.dismiss();
                    startActivity(new Intent(this, SettingActivity.class));
                } else {
                    mSettings.showToast("Invalid Password");
                }
            }
        });

        locationBuilder.show();
    }

    /**
     * Reuses the count layer already in the icon when it is a CountDrawable, and creates one
     * otherwise. mutate() runs before the layer is swapped, so the change stays on this menu's
     * icon and does not reach other users of the shared drawable state.
     */
    public void setCount() {
        if (menu == null)
            return;

        final MenuItem alertMenuItem = menu.findItem(R.id.ic_notification);
        LayerDrawable icon = (LayerDrawable) alertMenuItem.getIcon();
        // Update LayerDrawable's BadgeDrawable
        // Reuse existing CountDrawable if available (reuse previous instance), otherwise new CountDrawable will be created.
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
        CountDrawable badge;
        if (reuse != null && reuse instanceof CountDrawable)
            badge = (CountDrawable) reuse;
        else
            badge = new CountDrawable(this);
        badge.setCount(mSettings.getNotificationCount() + "");

        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.i(TAG, "onActivityResult(): resultCode=" + resultCode);
        // If the user declines Bluetooth, BLE is switched off in settings and the alarm service is
        // started without it. Any result other than the Bluetooth one, including the GPS settings
        // screen, runs initScanService again while BLE mode is on.
        if(requestCode == REQUEST_ENABLE_BT){
            if(resultCode == RESULT_OK){
                initScanService();
            }else{
                mSettings.setBleStatus(false);
                mSettings.startAlarmService();
            }
        } else if (mSettings.isBleOn()) {
            initScanService();
        }
        // The location settings screen is checked again only when it returns RESULT_CANCELED. If
        // the GPS provider is still off, the prompt reappears; otherwise a toast confirms it is
        // on.
        if (requestCode == GPS_CODE && resultCode == RESULT_CANCELED) {

            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            } else {
                mSettings.showToast("Location is enabled!!");
            }
        }
    }

    /**
     * Creates a "MaaB" directory under the external storage root when it is missing. The result of
     * mkdirs is not checked.
     */
    public void createFolder() {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "MaaB");
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * The observable may notify from any thread, so the new ping value is posted to the UI thread
     * before the text view is touched.
     */
    @Override
    public void update(Observable o, Object arg) {
        try {
            runOnUiThread(() -> {
                txtLastPing.setText(theApplication.getObserver().getValue());
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the installed version name in settings, then displays it with a "V" prefix and a
     * fixed suffix.
     */
    private void setVersionName() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            // Only versionName is read from the result.
            info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            mSettings.setVersionName(info.versionName);
            mVersion_name.setText("V" + mSettings.getVersionName() + "-rc855");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the success callback is handled. An available update starts the flexible flow; any
     * other state is only logged.
     */
    private void checkAppUpdate() {
        Log.i("app_update_info", "reach app update check");
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            Log.i("app_update_info", "reach in response");
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                requestFlexibleUpdate(appUpdateInfo);
                Log.i("app_update_info", "App update available");
            } else {
                Log.e("app_update_info", "App update not available");
            }
        });
    }

    /**
     * The install listener is registered before the flow starts, so download progress reaches it.
     * Update type 0 is AppUpdateType.FLEXIBLE, which downloads in the background while the app
     * stays usable.
     */
    private void requestFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.registerListener(listener);
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, this, FLEXIBLE_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only DOWNLOADED leads anywhere: it asks whether to install now.
     */
    InstallStateUpdatedListener listener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            long bytesDownloaded = state.bytesDownloaded();
            long totalBytesToDownload = state.totalBytesToDownload();
        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    };

    /**
     * Despite its name, this shows a dialog. "OK" calls completeUpdate, which restarts the app to
     * install the downloaded update; "Cancel" only closes the dialog.
     */
    private void popupSnackbarForCompleteUpdate() {
        AlertDialog locationBuilder = new AlertDialog.Builder(this, R.style.LocationAlertDialogue).create();
        locationBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View dialogueView = LayoutInflater.from(this).inflate(R.layout.app_install_dialogue, null);
        locationBuilder.setCancelable(true);
        locationBuilder.setView(dialogueView);

        TextView ok = dialogueView.findViewById(R.id.ok);
        TextView cancel = dialogueView.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {

            locationBuilder.dismiss();
        });
        ok.setOnClickListener(v -> {
            appUpdateManager.completeUpdate();
            locationBuilder.dismiss();
        });

        locationBuilder.show();
    }

    /**
     * Cancels the start timeout and detaches everything attached to longer-lived objects: the
     * forever payload observer, the DDSFirebase listeners and the application observable. Without
     * this, those objects would keep calling into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        ddsFirebase.getPayload().removeObserver(payloadObserver);
        ddsFirebase.removeListeners();
        theApplication.getObserver().deleteObserver(this);
    }

    /**
     * Handles each Firebase shipment event. Start and done cancel waypoint jobs and redraw with
     * the dialog open. Terminate cancels the jobs, deletes the stored shipment and then redraws,
     * which hides the panel. Waypoint events subscribe to DDSFirebase's update LiveData, whose
     * Boolean becomes the dialog flag. Unknown events redraw without the dialog.
     */
    private void updateShipmentData(ShipmentPayload payload) {
        System.out.println("FCM Log");
        System.out.println(payload);
        String event = payload.getEvent();
        Logger.log("Handling " + event + " event.");
        switch (event) {
            case "SHIPMENT_START":
                cancelWorker();
                setShipmentDetails(true);
                break;
            case "SHIPMENT_DONE":
                cancelWorker();
                setShipmentDetails(true);
                break;
            case "SHIPMENT_TERMINATE":
                cancelWorker();
                shipmentDBHelper.deleteCurrentShipment(() -> {
                    setShipmentDetails(false);
                    return null;
                });
                break;
            case "WAYPOINT_REACHED":
            case "WAYPOINT_EXITED":
                ddsFirebase.getUpdateUI().observe(this, this::setShipmentDetails);
                break;
            default:
                cancelWorker();
                setShipmentDetails(false);
                break;
        }
        // The start button shows for the four not-yet-started events and is hidden for every other
        // event, including ones handled above.
        if (event.equals("SHIPMENT_CREATE") || event.equals("START_SHIPMENT") || event.equals("START_BUTTON_NOT_PRESSED") || event.equals("SHIPMENT_NOT_STARTED")) {
            mShipment_start_btn.setVisibility(View.VISIBLE);
        } else {
            mShipment_start_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels every WorkManager job tagged "WaypointWorker", including ones already queued by a
     * previous fetch.
     */
    private void cancelWorker() {
        WorkManager.getInstance(this).cancelAllWorkByTag("WaypointWorker");
        Logger.log("WaypointWorker All Waypoints  are cancelled from "+getClass().getSimpleName());
    }

    /**
     * A single final instance, so removeObserver in fetchShipmentData and onDestroy matches
     * exactly the observer that startFirebaseFetching added.
     */
    private final androidx.lifecycle.Observer<ShipmentPayload> payloadObserver = this::updateShipmentData;

    /**
     * The guard keeps a second press from starting a second timer. After sixty seconds without a
     * ShipmentService reply, it stops the service, closes the progress dialog and shows the start
     * button again.
     */
    private void startTimer() {
        if (isTimerRunning)
            return;
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished / 1000;
                System.out.println("Seconds left: " + secondsLeft);
            }

            public void onFinish() {
                stopService(new Intent(DashboardActivity.this, ShipmentService.class));
                isTimerRunning = false;
                CommonDialogUtility.hideProgressDialog();
                mSettings.showToast("Its taking longer than usual, check network and try again.");
                mShipment_start_btn.setVisibility(View.VISIBLE);

            }
        };

        timer.start();
        isTimerRunning = true;
    }

    /**
     * Cancels only a timer that is live and clears the flag, so startTimer can arm a new one
     * later.
     */
    private void stopTimer() {
        if (isTimerRunning && timer != null) {
            timer.cancel();
            isTimerRunning = false;
        }
    }
    /**
     * Static, so it is shared by every instance; each bindCacheListener call replaces the previous
     * listener.
     */
    private static OnCacheSyncListener cacheSyncListener;
    public static void bindCacheListener(OnCacheSyncListener _listener) {
        cacheSyncListener = _listener;
    }

    private void listenCacheUpdate() {

    }
}
