/*
 * Keeps the app's persistent settings and shipment state in one SharedPreferences store and holds
 * the helpers that act on them. The constructor picks the store. On API 23 and later it is an
 * EncryptedSharedPreferences file, or a plain file of the same name if key or file setup fails,
 * and the older plain file is copied into it once. Below API 23 the older plain file is used
 * directly. Nearly every other method is a typed getter or setter over that store with a fixed
 * default. The rest start and stop the location alarm, background service and heartbeat worker,
 * clear shipment data on finish or logout, format times, and show toasts, notifications and a
 * settings sheet.
 */
package com.elvovan.maab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvovan.maab.activity.RegisterActivity;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.db.NotificationDB;
import com.elvovan.maab.model.DeviceDetailsVM;
import com.elvovan.maab.model.UserVM;
import com.elvovan.maab.receiver.PeriodicLocationAlarmManager;
import com.elvovan.maab.service.BeeAlarmManagerService;
import com.elvovan.maab.service.LocationCacheSyncService;
import com.elvovan.maab.util.Logs;
import com.elvovan.maab.util.UserConstant;
import com.elvovan.maab.worker.HeartBeatWorker;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Every instance resolves its store again in the constructor, so instances built from different
 * contexts read and write the same files. Values written with apply() reach disk asynchronously,
 * but later reads through the same store see them at once.
 */
public class MaabSettings {
    /**
     * Name of the older plain preference file. It is the only store below API 23 and the migration
     * source on later versions.
     */
    private static final String KEY_PREFERENCE_NAME = "roambeesettings";
    /**
     * File name of the store used on API 23 and later, whether it opens encrypted or falls back to
     * plain.
     */
    public static final String KEY_ELVOVAN_PREFERENCE_NAME = "elvovan-maab-preferences";
    /**
     * Flag kept in the destination store so the copy from the older file runs only once.
     */
    public static final String KEY_PREFERENCE_MIGRATION = "preference-migration-done";
    private static final String KEY_ISLOGIN = "is-login";
    private static final String KEY_MAX_CACHE_SIZE = "max-cache-size";
    private static final String KEY_SYNC_FREQ = "sync-frequency";
    private static final String KEY_SYNC_MSG_COUNT = "sync-message-count";
    private static final String KEY_ENABLE_SCAN_RANGE = "enable-scan-range";
    private static final String KEY_MIN_RSSI = "min-rssi";
    private static final String KEY_MAX_RSSI = "max-rssi";
    public static final String SMS_ORIGIN = "TRKHIV";
    public static final String OTP_DELIMITER = " Fleetora: Your code is";

    private static final String ACCESS_TOKEN = "access-token";
    private static final String FCM_TOKEN = "fcm-token";

    //For Temperature
    private static final String KEY_TEMP_LOW = "temp-low";
    private static final String KEY_TEMP_HIGH = "temp-high";
    private static final String KEY_TEMP_MEDIUM = "temp-medium";
    private static final String KEY_TEMP_AMBIENT = "temp-ambient";
    private static final String KEY_TEMP_EXC_DURATION = "temp-exc-duration";
    //For Pressure
    private static final String KEY_PRESSURE_LOW = "pressure-low";
    private static final String KEY_PRESSURE_HIGH = "pressure-high";
    private static final String KEY_PRESSURE_AMBIENT = "pressure-ambient";
    //Fro Gas
    private static final String KEY_GAS_LOW = "gas-low";
    private static final String KEY_GAS_AMBIENT = "gas-ambient";

    private static final String KEY_SHIPMENT_UUID = "shipment-uuid";
    private static final String KEY_BEE_IMEI = "bee-imei";
    private static final String KEY_SHIPMENT_NAME = "shipment-name";
    private static final String KEY_SHIPMENT_ACCOUNT = "shipment-account-name";
    private static final String KEY_DRIVER_NUMBER = "driver-phone";
    private static final String KEY_EDGE_NUMBER = "edge-phone";
    private static final String KEY_BLE_LIST = "ble-list";
    private static final String KEY_SHIPMENT_RUNNING = "shipment-running";
    private static final String KEY_SHIPMENT_MANUAL = "shipment-manual-mode";
    private static final String KEY_SHIPMENT_PRS_MANUAL = "shipment-prs-manual-mode";
    private static final String KEY_SHIPMENT_TEMP_MANUAL = "shipment-temp-manual-mode";
    private static final String KEY_SHIPMENT_GAS_MANUAL = "shipment-gas-manual-mode";
    private static final String KEY_SHIPMENT_SCHEDULED = "shipment-shcuduled";
    private static final String KEY_IS_FIRST_TIME = "first-time-calling";
    private static final String KEY_COMMUTE_PRF_CHANGE_ENABLE = "commute-prf-change";
    private static final String KEY_TIME_WINDOW_CHANGE_ENABLE = "time_window_change";
    private static final String KEY_TIME_IS_WINDOW_CHANGE_SET = "is_time_window_change_set";
    private static final String KEY_SCHEDULE_DEPA = "schedule-depa";
    private static final String KEY_SCHEDULE_ARRIVAL = "schedule-arrival";
    private static final String KEY_TEMP_READINGS = "temp-readings";
    private static final String KEY_TEMP_DELTA = "temp-delat";
    private static final String KEY_BLE_STATUS = "ble_status";
    private static final String KEY_ROUTER_PORT_ENABLE = "router-port-enable";
    private static final String KEY_MAAB_ON = "maab-on-off";
    private static final String KEY_DEVICE_COUNT = "ble-device-count";
    private static final String KEY_ALERTS_COUNT = "shipment-alerts-count";
    private static final String KEY_STATE_CHANGE_TEST_MSG = "state-change_test-msg";
    private static final String KEY_SCAN_COUNTS = "scan-counts-waypoint";
    private static final String KEY_NOTIFICATION_COUNT = "notification-count";
    private static final String KEY_PORTAL_URL = "portal-url";
    private static final String KEY_CHANGE_IP = "change_ip";
    private static final String KEY_SERVER_ADDRESS = "server_address";
    private static final String KEY_FILE_PATH = "file-path";
    private static final String KEY_FILE_NAME = "file-name";
    private static final String KEY_USER = "user";
    private static final String KEY_DEVICE_DETAILS = "device_details";


    private static final String KEY_SEND_SUCCESS_TEST = "send-success-test";
    private static final String KEY_LINK_DOMAIN = "link_domain";
    private static final String KEY_SPINER_POS = "spinner_position";
    private static final String KEY_SEND_TYPE = "send_type";
    private static final String KEY_LAST_PING = "last-ping";
    /**
     * Static and package-visible; getAppVersion returns it as is and it is never persisted.
     */
    static String mAppVersion = "v-9-0-1";

    private static final String KEY_LATTITUDE = "lat";
    private static final String KEY_LONGITUDE = "longi";
    private static final String KEY_SEQUENCE = "sequence";
    private static final String KEY_SEQUENCE_MAAB = "maab-sequence";
    private static final String KEY_IMEI = "device-imei";
    private static final String KEY_FLASH_DURATION = "flsh-duration";
    private static final String KEY_ITINERARY_MESSAGE_TIME_OUT = "itinerary-message-time-out";
    private static final String KEY_VERSION_NAME = "version-name";

    private static final String KEY_SEND_SERVER_TYPE = "send_server_type";

    private static final String KEY_CONFIG_SET = "set-app-config";
    private static final String KEY_LOCO_DEVICE = "is-loco-device";
    private static final String KEY_LOCO_LISTENER = "loco-listener";
    private static final String KEY_START_BUTTON = "show-start-button";
    private static final String KEY_NEED_REFRESH = "need-to-refresh_shipment";
    private static final String KEY_PETNET_SHIP_DATA = "petnet-ship-data";
    private static final String KEY_MAAB_STATUS = "maab_status";

    private static final String KEY_PERIODIC_LOCATION_ALARM_INTERVAL =
            "periodic-location-alarm-interval";

    private static final String KEY_WAKEUP_DURATION_ALARM_INTERVAL =
            "wakeup_Duration";

    private static final String KEY_WAKEUP_DURATION_START_TIME =
            "startWakeupDuration";
    private static final String KEY_WAKEUP_DURATION_END_TIME =
            "stopWakeupDuration";

    private static final String KEY_MOTION_PERIODIC_LOCATION_ALARM_INTERVAL =
            "motion-periodic-location-alarm-interval";
    private static final String KEY_DEFAULT_PERIODIC_LOCATION_ALARM_INTERVAL =
            "default-periodic-location-alarm-interval";
    private static final String KEY_LOCATION_CACHE_DURATION =
            "location-cache-duration";
    private static final String KEY_KEEP_SENT_LOCATION_IN_CACHE =
            "keep-sent-locaiton-in-cache";
    private static final String KEY_AUTO_CHACHE_SYNC =
            "auto-cache-sync";
    private static final String KEY_LAST_PING_TIMESTAMP =
            "last-ping-timestamp";
    private static final String KEY_CHANGE_INTERVAL =
            "change-periodic-location-alarm-interval";
    private static final String KEY_LAST_INTERVAL_CHANGE_TIME =
            "last-interval-change-time-stamp";
    private static final String KEY_ENV_NAME =
            "environment-name";
    private static final String KEY_LOG_DELETE_TIME =
            "key-log-delete-time";
    private static final String KEY_LOG_DELETE_TYPE =
            "key-log-delete-type";
    private static final String KEY_LOG_AUTO_MODE =
            "key-log-auto-mode";
    private static final String KEY_SETTING_PASSWORD_SET =
            "key-setting-password-set";
    private static final String KEY_DEVICE_INFORMATION_SEND =
            "key-device-information";

    /**
     * The three ports are fixed per instance and only returned by their getters; nothing writes
     * them to the store.
     */
    private int mServerPort = 30003;
    private int tcpRouterPort = 30007;
    private int tcpNormalPort = 30000;

    private String mDeviceType = "Android";

    /**
     * Fallback values for getSequence and getMaabSequence while no sequence has been saved.
     */
    private int mSequence = 10000;
    private String mSequenceMaab = "10000";

    private Context mContext;
    /**
     * The store every getter and setter goes through; which file and format it is depends on the
     * constructor branch taken.
     */
    private SharedPreferences mPrefs;
    /**
     * Fixed 20000 ms returned by getScanInterval; not stored.
     */
    private static final long SCAN_INTERVAL = 20000; //20 seconds
    /**
     * The toast shown last, kept so showToast can cancel it before showing a new one.
     */
    Toast toastMessage;
    private Handler handler;
    /**
     * Kept across calls so showInfoDialogue can tell whether its sheet is still on screen and
     * avoid stacking a second one.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * 86400000 ms = 24 × 60 × 60 × 1000, the cache duration used until setLocationCacheDuration
     * stores another.
     */
    private static final long DEFAULT_LOCATION_CACHE_DURATION = 86400000; //24Hrs
    private static final boolean DEFAULT_KEEP_SENT_LOCATION_IN_CACHE = true;
    /**
     * 900000 ms = 15 × 60 × 1000; the default for both the periodic and the wakeup-duration
     * intervals.
     */
    private static final long DEFAULT_PERIODIC_LOCATION_ALARM_INTERVAL = 900000;//15min
    public static final long MOTION_DEFAULT_PERIODIC_LOCATION_ALARM_INTERVAL = 60000;//1min

    /**
     * In-memory only; every new instance starts at 60 and no setter changes it.
     */
    private int wakeupDuration =60 ;

    /**
     * mPrefs starts as the older plain file so it is never null, even though every branch below
     * assigns it again.
     */
    public MaabSettings(Context context) {
        this.mContext = context;
        mPrefs = context.getSharedPreferences(KEY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Separate handle on the older plain file, used below as the migration source whatever
        // mPrefs ends up being.
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // EncryptedSharedPreferences and keystore key specs need API 23, so older devices skip
        // both encryption and migration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The master key comes from an explicit spec: the default master-key alias,
                // encrypt and decrypt purposes, GCM block mode without padding, and a 256-bit key.
                MasterKey masterKey = new MasterKey.Builder(mContext)
                        .setKeyGenParameterSpec(new KeyGenParameterSpec.Builder(
                                MasterKey.DEFAULT_MASTER_KEY_ALIAS,
                                KeyProperties.PURPOSE_ENCRYPT |
                                        KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                .setKeySize(256)
                                .build())
                        .build();

                // Key names are encrypted with AES256-SIV, which is deterministic, so one name
                // always maps to the same stored entry and lookups work. Values use AES256-GCM.
                mPrefs = EncryptedSharedPreferences
                        .create(
                                mContext,
                                KEY_ELVOVAN_PREFERENCE_NAME,
                                masterKey,
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                        );
            } catch (GeneralSecurityException | IOException e) {
                // If the keystore or the file fails, the same file name is opened as a plain store
                // so the app keeps running. Values in it are then stored unencrypted.
                mPrefs =
                        context.getSharedPreferences(KEY_ELVOVAN_PREFERENCE_NAME, Context.MODE_PRIVATE);
                e.printStackTrace();
            }
            // The copy runs only when the older file still has entries and the flag in the new
            // store is unset. Because the copy clears the source, later constructions find it
            // empty and skip this.
            if (!sharedPreferences.getAll().isEmpty() && !isPrefMigrationDone()) {
                Logs.i("set_pref", "Migrating the preferences");
                copySharedPreferences(sharedPreferences, mPrefs, true);
            }
        } else {
            Logs.i("set_pref", "normal pref");
            mPrefs = context.getSharedPreferences(KEY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * @param fromPreferences: An instance of SharedPreference class. The keys and values to copy from.
     * @param toPreferences:   An instance of SharedPreferences. The destination to copy to.
     * @param clear:           Not consulted; the source preference data is always cleared after copying.
     */
    @SuppressLint("ApplySharedPref")
    private void copySharedPreferences(SharedPreferences fromPreferences, SharedPreferences toPreferences, boolean clear) {
        // All entries go through a single editor on the destination, which is applied before the
        // migration flag is written.
        SharedPreferences.Editor toEditor = toPreferences.edit();
        copySharedPreferences(fromPreferences, toEditor);
        toEditor.apply();
        // The flag is written to the destination before the source is cleared. If the clear never
        // lands, the set flag alone still prevents a second copy on the next construction.
        setPrefMigrationDone(true);
        // Clearing the older file is what makes the constructor's non-empty check fail from now
        // on. Like the other writes, it is applied asynchronously.
        fromPreferences.edit().clear().apply();
        Logs.e("set_pref", "------------- Done");
    }

    /**
     * @param fromPreferences: An instance of SharedPreference class. The keys and values to copy from.
     * @param toEditor:        The editor to write to.
     */
    private void copySharedPreferences(SharedPreferences fromPreferences, SharedPreferences.Editor toEditor) {
        // getAll returns each entry with its stored type, so each value is routed to the matching
        // put method. SharedPreferences holds only these six types, so every entry matches a
        // branch.
        Map<String, ?> allPreferences = fromPreferences.getAll();
        for (Map.Entry<String, ?> entry : allPreferences.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            Logs.e("set_pref", key);
            if (value instanceof String) {
                // Each put is applied straight away through the shared editor rather than being
                // batched into one write at the end.
                toEditor.putString(key, (String) value).apply();
            } else if (value instanceof Set<?>) {
                // The cast is unchecked, but SharedPreferences stores only string sets, so the
                // elements are Strings.
                toEditor.putStringSet(key, (Set<String>) value).apply();
            } else if (value instanceof Integer) {
                toEditor.putInt(key, (Integer) value).apply();
            } else if (value instanceof Long) {
                toEditor.putLong(key, (Long) value).apply();
            } else if (value instanceof Float) {
                toEditor.putFloat(key, (Float) value).apply();
            } else if (value instanceof Boolean) {
                toEditor.putBoolean(key, (Boolean) value).apply();
            }
        }
    }

    /********************** Encrypted Preference Methods *****************************/
    public boolean isPrefMigrationDone() {
        // Read from the destination store, not the older file, so the flag survives the clearing
        // of the source.
        return mPrefs.getBoolean(KEY_PREFERENCE_MIGRATION, false);
    }

    public void setPrefMigrationDone(boolean migrationDone) {
        mPrefs.edit().putBoolean(KEY_PREFERENCE_MIGRATION, migrationDone).apply();
    }

    /********************** Encrypted Preference Methods End *****************************/


    public String getListener() {
        // Falls back to a built-in portal address until setListenerIp stores one; getPortalUrl
        // uses the same fallback under its own key.
        return mPrefs.getString(KEY_CHANGE_IP, "https://view.fleetora.example");
    }

    public void setListenerIp(String val) {
        mPrefs.edit().putString(KEY_CHANGE_IP, val).apply();
    }

    public String getLocoListener() {
        // The loco device type's listener host; until setLocoListenerIp stores one, the built-in
        // staging or production address.
        return mPrefs.getString(KEY_LOCO_LISTENER, isStaging() ? "203.0.113.10" : "203.0.113.20");
    }

    public void setLocoListenerIp(String val) {
        mPrefs.edit().putString(KEY_LOCO_LISTENER, val).apply();
    }

    public String getPortalUrl() {
        return mPrefs.getString(KEY_PORTAL_URL, "https://view.fleetora.example");
    }

    public Integer getWakeupDuration() {
        // Returns the in-memory field, not a stored value, so it is 60 on every instance.
        return wakeupDuration;
    }

    public void setPortalUrl(String val) {
        mPrefs.edit().putString(KEY_PORTAL_URL, val).apply();
    }

    public void setServerAddres(String val) {
        mPrefs.edit().putString(KEY_SERVER_ADDRESS, val).apply();
    }

    public void setFilePath(String val) {
        mPrefs.edit().putString(KEY_FILE_PATH, val).apply();
    }

    public String getFilePath() {
        // Returns null, not an empty string, while no path has been saved; getFileName behaves the
        // same way.
        return mPrefs.getString(KEY_FILE_PATH, null);
    }

    /**
     * Parses the JSON text written by setUser. Returns null if nothing or an empty string was
     * saved. If parsing throws, the UserVM created just before is still returned, empty or partly
     * filled, not null.
     */
    public UserVM getUser(){
        String userString = mPrefs.getString(KEY_USER,null);
        UserVM userVM = null;
        if(userString != null && userString.length() > 0){
            try{
                userVM = new UserVM();
                userVM.fromJson(new JSONObject(userString));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return userVM;
    }

    /**
     * Same scheme as getUser for the details written by setDeviceDetails: null when unset, and a
     * possibly partly filled object if the JSON fails to parse.
     */
    public DeviceDetailsVM getDeviceDetails(){
        String deviceDetails =mPrefs.getString(KEY_DEVICE_DETAILS,null);
        DeviceDetailsVM detailsVM = null;
        if(deviceDetails != null && deviceDetails.length() > 0){
            try{
                detailsVM = new DeviceDetailsVM();
                detailsVM.fromJson(new JSONObject(deviceDetails));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return detailsVM;
    }
    public void setDeviceDetails(DeviceDetailsVM deviceDetails){
        // Stores the string form of toJson, which getDeviceDetails turns back into an object. A
        // null argument throws before anything is written.
        String deviceDetailsString = deviceDetails.toJson().toString();
        mPrefs.edit().putString(KEY_DEVICE_DETAILS, deviceDetailsString).apply();
    }

    public void setUser(UserVM userVM){
        // Mirror of setDeviceDetails for the user; getUser reads this string back.
        String userString = userVM.toJson().toString();
        mPrefs.edit().putString(KEY_USER, userString).apply();
    }

    public void setFileName(String val) {
        mPrefs.edit().putString(KEY_FILE_NAME, val).apply();
    }

    public String getFileName() {
        return mPrefs.getString(KEY_FILE_NAME, null);
    }

    public void setSendServerType(String val) {
        mPrefs.edit().putString(KEY_SEND_SERVER_TYPE, val).apply();
    }

    public String getSendServerType() {
        // Defaults to "tcp" until setSendServerType stores something else.
        return mPrefs.getString(KEY_SEND_SERVER_TYPE, "tcp");
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Milliseconds; 900000 (15 minutes) until set. setNormalPrfSettings writes this value back
     * from the default slot.
     */
    public long getPeriodicLocationAlarmInterval() {
        return mPrefs.getLong(KEY_PERIODIC_LOCATION_ALARM_INTERVAL,
                DEFAULT_PERIODIC_LOCATION_ALARM_INTERVAL);
    }

    public void setPeriodicLocationAlarmInterval(long value) {
        mPrefs.edit().putLong(KEY_PERIODIC_LOCATION_ALARM_INTERVAL, value).apply();
    }

    /**
     * Has its own key but shares the 15-minute default with the periodic interval.
     */
    public long getWakeupDurationAlarmInterval() {
        return mPrefs.getLong(KEY_WAKEUP_DURATION_ALARM_INTERVAL,
                DEFAULT_PERIODIC_LOCATION_ALARM_INTERVAL);
    }

    public void setWakeupDurationAlarmInterval(long value) {
        mPrefs.edit().putLong(KEY_WAKEUP_DURATION_ALARM_INTERVAL, value).apply();
    }

    /**
     * Empty string while unset. The format is whatever the caller passed to
     * setKeyWakeupDurationStartTime; the end time works the same way.
     */
    public String getWakeupDurationStartTime() {
        return mPrefs.getString(KEY_WAKEUP_DURATION_START_TIME,
                "");
    }

    public void setKeyWakeupDurationStartTime(String value) {
        mPrefs.edit().putString(KEY_WAKEUP_DURATION_START_TIME, value).apply();
    }

    public String getWakeupDurationEndTime() {
        return mPrefs.getString(KEY_WAKEUP_DURATION_END_TIME,
                "");
    }

    public void setKeyWakeupDurationEndTime(String value) {
        mPrefs.edit().putString(KEY_WAKEUP_DURATION_END_TIME, value).apply();
    }

    /**
     * Milliseconds; 60000 (one minute) until set, the same value as the public MOTION constant.
     */
    public long getMotionPeriodicLocationAlarmInterval() {
        return mPrefs.getLong(KEY_MOTION_PERIODIC_LOCATION_ALARM_INTERVAL,
                MOTION_DEFAULT_PERIODIC_LOCATION_ALARM_INTERVAL);
    }

    public void setMotionPeriodicLocationAlarmInterval(long value) {
        mPrefs.edit().putLong(KEY_MOTION_PERIODIC_LOCATION_ALARM_INTERVAL, value).apply();
    }

    /**
     * 0 means no interval is saved in this slot; setNormalPrfSettings treats it as the sentinel.
     */
    public long getDefaultPeriodicLocationAlarmInterval() {
        return mPrefs.getLong(KEY_DEFAULT_PERIODIC_LOCATION_ALARM_INTERVAL, 0);
    }

    public void setDefaultPeriodicLocationAlarmInterval(long value) {
        mPrefs.edit().putLong(KEY_DEFAULT_PERIODIC_LOCATION_ALARM_INTERVAL, value).apply();
    }

    /**
     * Milliseconds; 86400000 (24 hours) until set.
     */
    public long getLocationCacheDuration() {
        return mPrefs.getLong(KEY_LOCATION_CACHE_DURATION,
                DEFAULT_LOCATION_CACHE_DURATION);
    }

    public void setLastPingTimestamp(long value) {
        mPrefs.edit().putLong(KEY_LAST_PING_TIMESTAMP, value).apply();
    }

    public long getLastPingTimestamp() {
        // 0 means no ping has been recorded.
        return mPrefs.getLong(KEY_LAST_PING_TIMESTAMP, 0);
    }

    public void setLocationCacheDuration(long value) {
        mPrefs.edit().putLong(KEY_LOCATION_CACHE_DURATION,
                value).apply();
    }

    /**
     * True until set, so sent locations stay in the cache by default.
     */
    public boolean getKeepSentLocationInCache() {
        return mPrefs.getBoolean(KEY_KEEP_SENT_LOCATION_IN_CACHE,
                DEFAULT_KEEP_SENT_LOCATION_IN_CACHE);
    }

    public void setKeepSentLocationInCache(boolean value) {
        mPrefs.edit().putBoolean(KEY_KEEP_SENT_LOCATION_IN_CACHE, value).apply();
    }

    public boolean isAutoCacheSyncEnabled() {
        // Automatic cache sync is on until setAutoCacheSync(false) is stored.
        return mPrefs.getBoolean(KEY_AUTO_CHACHE_SYNC, true);
    }

    public void setAutoCacheSync(boolean value) {
        mPrefs.edit().putBoolean(KEY_AUTO_CHACHE_SYNC, value).apply();
    }

    public boolean isIntervalChanged() {
        return mPrefs.getBoolean(KEY_CHANGE_INTERVAL, false);
    }

    public void setChangeInterval(boolean val) {
        mPrefs.edit().putBoolean(KEY_CHANGE_INTERVAL, val).apply();
    }

    /**
     * Restores the periodic interval saved in the default slot and resets the related state.
     * Example: default slot 900000, current interval 60000, change flag true; afterwards the
     * interval is 900000, the default slot 0, the flag false and the change time 0. If the slot is
     * already 0, nothing changes, so calling it twice does no harm.
     */
    public void setNormalPrfSettings() {
        if (getDefaultPeriodicLocationAlarmInterval() != 0) {
            setPeriodicLocationAlarmInterval(getDefaultPeriodicLocationAlarmInterval());
            setDefaultPeriodicLocationAlarmInterval(0);
            setChangeInterval(false);
            setLastIntervalChangeTime(0);
        }
    }

    public boolean getSendTest() {
        return mPrefs.getBoolean(KEY_SEND_SUCCESS_TEST, false);
    }

    public void setSendTest(boolean status) {
        mPrefs.edit().putBoolean(KEY_SEND_SUCCESS_TEST, status).apply();
    }

    public void setLinkDomain(String domain) {
        mPrefs.edit().putString(KEY_LINK_DOMAIN, domain).apply();
    }

    public String getLinkDomain() {
        // Defaults to a built-in listener host, which is also one of the keys getEnvName can
        // resolve.
        return mPrefs.getString(KEY_LINK_DOMAIN, "listener.trackhive.example");
    }

    public void setSpinnerPos(int val) {
        mPrefs.edit().putInt(KEY_SPINER_POS, val).apply();
    }

    public int getSpinnerPos() {
        return mPrefs.getInt(KEY_SPINER_POS, 0);
    }

    public long getScanInterval() {
        // Returns the fixed 20-second constant; not read from the store.
        return SCAN_INTERVAL;
    }

    public void setBleSendType(String domain) {
        mPrefs.edit().putString(KEY_SEND_TYPE, domain).apply();
    }

    public String getBleSendType() {
        // Defaults to "S2" until setBleSendType stores another value.
        return mPrefs.getString(KEY_SEND_TYPE, "S2");
    }

    public void setBleStatus(boolean on) {
        mPrefs.edit().putBoolean(KEY_BLE_STATUS, on).apply();
    }

    public boolean isBleOn() {
        // BLE status defaults to on, so a fresh install reports it as enabled.
        return mPrefs.getBoolean(KEY_BLE_STATUS, true);
    }

    public void setMaaBStatus(boolean on) {
        mPrefs.edit().putBoolean(KEY_MAAB_STATUS, on).apply();
    }

    public boolean isMaaBOn() {
        // MaaB status also defaults to on. startAlarmService requires this to be true along with
        // the login flag.
        return mPrefs.getBoolean(KEY_MAAB_STATUS, true);
    }

    public void setRouterPortEnable(boolean on) {
        mPrefs.edit().putBoolean(KEY_ROUTER_PORT_ENABLE, on).apply();
    }

    public boolean isRouterPortEnable() {
        // Router port use is off until enabled.
        return mPrefs.getBoolean(KEY_ROUTER_PORT_ENABLE, false);
    }

    public void setLastBlePing(String domain) {
        mPrefs.edit().putString(KEY_LAST_PING, domain).apply();
    }

    public String getLastBlePing() {
        // Empty string until a ping is recorded; the latitude and longitude strings below default
        // the same way.
        return mPrefs.getString(KEY_LAST_PING, "");
    }

    public void setLat(String domain) {
        mPrefs.edit().putString(KEY_LATTITUDE, domain).apply();
    }

    public void setLongi(String domain) {
        mPrefs.edit().putString(KEY_LONGITUDE, domain).apply();
    }

    public String getLat() {
        return mPrefs.getString(KEY_LATTITUDE, "");
    }

    public String getLogitude() {
        return mPrefs.getString(KEY_LONGITUDE, "");
    }

    public String getDeviceType() {
        // Always "Android", from the field; not stored.
        return mDeviceType;
    }

    public void setSequence(int domain) {
        mPrefs.edit().putInt(KEY_SEQUENCE, domain).apply();
    }

    public int getSequence() {
        // Returns 10000 (from mSequence) until setSequence stores a value.
        return mPrefs.getInt(KEY_SEQUENCE, mSequence);
    }

    public int getServerPort() {
        // The port getters return the fixed fields; none of them is read from the store.
        return mServerPort;
    }

    public int getTcpRouterServerPort() {
        return tcpRouterPort;
    }

    public int getTcpServerPort() {
        return tcpNormalPort;
    }

    public void setMaabSequence(String domain) {
        mPrefs.edit().putString(KEY_SEQUENCE_MAAB, domain).apply();
    }

    public String getMaabSequence() {
        // The string counterpart of getSequence, "10000" until set.
        return mPrefs.getString(KEY_SEQUENCE_MAAB, mSequenceMaab);
    }

    public void setDeviceImei(String domain) {
        mPrefs.edit().putString(KEY_IMEI, domain).apply();
    }

    public String getDeviceImei() {
        // Empty string until an IMEI is saved; getDeviceName depends on its length.
        return mPrefs.getString(KEY_IMEI, "");
    }

    public void setFcmToken(String domain) {
        mPrefs.edit().putString(FCM_TOKEN, domain).apply();
    }

    public String getFcmToken() {
        return mPrefs.getString(FCM_TOKEN, "");
    }

    public void setAccessToken(String domain) {
        mPrefs.edit().putString(ACCESS_TOKEN, domain).apply();
    }

    public String getAccessToken() {
        return mPrefs.getString(ACCESS_TOKEN, "");
    }


    public void setTempLow(float domain) {
        mPrefs.edit().putFloat(KEY_TEMP_LOW, domain).apply();
    }

    /**
     * Defaults 30 for low and 50 for high, returned as boxed Floats.
     */
    public Float getTempLow() {
        return mPrefs.getFloat(KEY_TEMP_LOW, 30);
    }

    public void setTempHigh(float domain) {
        mPrefs.edit().putFloat(KEY_TEMP_HIGH, domain).apply();
    }

    public Float getTempHigh() {
        return mPrefs.getFloat(KEY_TEMP_HIGH, 50);
    }


    public void setTempMedium(int domain) {
        mPrefs.edit().putInt(KEY_TEMP_MEDIUM, domain).apply();
    }

    public Integer getTempMedium() {
        // Integer thresholds; medium defaults to 50 and ambient to 25.
        return mPrefs.getInt(KEY_TEMP_MEDIUM, 50);
    }

    public void setTempAmbient(int domain) {
        mPrefs.edit().putInt(KEY_TEMP_AMBIENT, domain).apply();
    }

    public Integer getTempAmbient() {
        return mPrefs.getInt(KEY_TEMP_AMBIENT, 25);
    }


    public void setExcDuration(float domain) {
        mPrefs.edit().putFloat(KEY_TEMP_EXC_DURATION, domain).apply();
    }

    public Float getExcDuration() {
        // Defaults to 1 until setExcDuration stores another value.
        return mPrefs.getFloat(KEY_TEMP_EXC_DURATION, 1);
    }

    public void setPressureHigh(int domain) {
        mPrefs.edit().putInt(KEY_PRESSURE_HIGH, domain).apply();
    }

    public Integer getPressureHigh() {
        // The pressure getters default to 0 for high, 5 for low and 995 for ambient; gas low
        // defaults to 5.
        return mPrefs.getInt(KEY_PRESSURE_HIGH, 0);
    }

    public void setPressureLow(float domain) {
        mPrefs.edit().putFloat(KEY_PRESSURE_LOW, domain).apply();
    }

    public Float getPressureLow() {
        return mPrefs.getFloat(KEY_PRESSURE_LOW, 5);
    }

    public void setGasLow(float domain) {
        mPrefs.edit().putFloat(KEY_GAS_LOW, domain).apply();
    }

    public Float getGasLow() {
        return mPrefs.getFloat(KEY_GAS_LOW, 5f);
    }

    public void setPressureAmbient(int domain) {
        mPrefs.edit().putInt(KEY_PRESSURE_AMBIENT, domain).apply();
    }

    public Integer getPressureAmbient() {
        return mPrefs.getInt(KEY_PRESSURE_AMBIENT, 995);
    }

    public Integer getNotificationCount() {
        return mPrefs.getInt(KEY_NOTIFICATION_COUNT, 0);
    }

    public void setNotificationCount(int domain) {
        mPrefs.edit().putInt(KEY_NOTIFICATION_COUNT, domain).apply();
    }


    public void setShipmentUUID(String domain) {
        mPrefs.edit().putString(KEY_SHIPMENT_UUID, domain).apply();
    }

    public String getShipmentUUID() {
        // Empty string when unset; doneShipment puts it back to "".
        return mPrefs.getString(KEY_SHIPMENT_UUID, "");
    }

    public void setBeeIMEI(String domain) {
        mPrefs.edit().putString(KEY_BEE_IMEI, domain).apply();
    }

    public String getBeeIMEI() {
        return mPrefs.getString(KEY_BEE_IMEI, "");
    }

    public void setShipmentName(String domain) {
        mPrefs.edit().putString(KEY_SHIPMENT_NAME, domain).apply();
    }

    public String getShipmentName() {
        return mPrefs.getString(KEY_SHIPMENT_NAME, "");
    }

    public void setShipmentAccount(String domain) {
        mPrefs.edit().putString(KEY_SHIPMENT_ACCOUNT, domain).apply();
    }

    public String getShipmentAccount() {
        return mPrefs.getString(KEY_SHIPMENT_ACCOUNT, "");
    }

    public void setDriverPhone(String domain) {
        mPrefs.edit().putString(KEY_DRIVER_NUMBER, domain).apply();
    }

    public String getDriverPhone() {
        return mPrefs.getString(KEY_DRIVER_NUMBER, "");
    }

    public void setEdgeNumber(String domain) {
        mPrefs.edit().putString(KEY_EDGE_NUMBER, domain).apply();
    }

    public String getEdgeNumber() {
        return mPrefs.getString(KEY_EDGE_NUMBER, "");
    }

    public void setBLEList(String domain) {
        // Holds a JSON array of MAC strings. doneShipment parses it with Gson to find the
        // per-device keys to remove.
        mPrefs.edit().putString(KEY_BLE_LIST, domain).apply();
    }

    public String getBLEList() {
        return mPrefs.getString(KEY_BLE_LIST, "");
    }

    public void setIsShipmentRunning(boolean domain) {
        mPrefs.edit().putBoolean(KEY_SHIPMENT_RUNNING, domain).apply();
    }

    public boolean isShipmentRunning() {
        return mPrefs.getBoolean(KEY_SHIPMENT_RUNNING, false);
    }

    public void setManualMode(boolean domain) {
        mPrefs.edit().putBoolean(KEY_SHIPMENT_MANUAL, domain).apply();
    }

    public boolean isManualMode() {
        return mPrefs.getBoolean(KEY_SHIPMENT_MANUAL, false);
    }

    public void setPrsManualMode(boolean domain) {
        mPrefs.edit().putBoolean(KEY_SHIPMENT_PRS_MANUAL, domain).apply();
    }

    public boolean isPrsManualMode() {
        return mPrefs.getBoolean(KEY_SHIPMENT_PRS_MANUAL, false);
    }

    public void setTempManualMode(boolean domain) {
        mPrefs.edit().putBoolean(KEY_SHIPMENT_TEMP_MANUAL, domain).apply();
    }

    public boolean isTempManualMode() {
        return mPrefs.getBoolean(KEY_SHIPMENT_TEMP_MANUAL, false);
    }

    public void setGasManualMode(boolean domain) {
        mPrefs.edit().putBoolean(KEY_SHIPMENT_GAS_MANUAL, domain).apply();
    }

    public boolean isGasManualMode() {
        return mPrefs.getBoolean(KEY_SHIPMENT_GAS_MANUAL, false);
    }


    public void setIsShipmentScheduled(boolean domain) {
        mPrefs.edit().putBoolean(KEY_SHIPMENT_SCHEDULED, domain).apply();
    }

    public boolean isShipmentScheduled() {
        return mPrefs.getBoolean(KEY_SHIPMENT_SCHEDULED, false);
    }

    public void setIsFirstTime(boolean domain) {
        mPrefs.edit().putBoolean(KEY_IS_FIRST_TIME, domain).apply();
    }

    public boolean isFirsttime() {
        // True until setIsFirstTime(false) is stored.
        return mPrefs.getBoolean(KEY_IS_FIRST_TIME, true);
    }

    public long getScheduleDeparture() {
        // 0 while no departure is saved; arrival and the last interval change time use the same 0
        // default.
        return mPrefs.getLong(KEY_SCHEDULE_DEPA, 0);
    }

    public void setScheduleDeparture(long val) {
        mPrefs.edit().putLong(KEY_SCHEDULE_DEPA, val).apply();
    }

    public long getScheduleArrival() {
        return mPrefs.getLong(KEY_SCHEDULE_ARRIVAL, 0);
    }

    public void setScheduleArrival(long val) {
        mPrefs.edit().putLong(KEY_SCHEDULE_ARRIVAL, val).apply();
    }

    public long getLastIntervalChangeTime() {
        return mPrefs.getLong(KEY_LAST_INTERVAL_CHANGE_TIME, 0);
    }

    public void setLastIntervalChangeTime(long val) {
        mPrefs.edit().putLong(KEY_LAST_INTERVAL_CHANGE_TIME, val).apply();
    }


    public void setBLEDeviceCount(int domain) {
        mPrefs.edit().putInt(KEY_DEVICE_COUNT, domain).apply();
    }

    public int getBLEDeviceCount() {
        // Defaults to 75 devices; the alerts count defaults to 2.
        return mPrefs.getInt(KEY_DEVICE_COUNT, Constants.MAX_CHUNK_SIZE);
    }


    public void setAlertsCount(int domain) {
        mPrefs.edit().putInt(KEY_ALERTS_COUNT, domain).apply();
    }

    public int getAlertsCount() {
        return mPrefs.getInt(KEY_ALERTS_COUNT, Constants.MAX_ALERTS_COUNT);
    }


    public void setItineraryMessageTimeOut(int domain) {
        mPrefs.edit().putInt(KEY_ITINERARY_MESSAGE_TIME_OUT, domain).apply();
    }

    public int getItineraryMessageTimeOut() {
        // Defaults to 10; the waypoint scan count defaults to 3.
        return mPrefs.getInt(KEY_ITINERARY_MESSAGE_TIME_OUT, Constants.ITINERARY_MESSAGE_TIME_OUT);
    }

    public void setWaypointScanCount(int domain) {
        mPrefs.edit().putInt(KEY_SCAN_COUNTS, domain).apply();
    }

    public int getWaypointScanCount() {
        return mPrefs.getInt(KEY_SCAN_COUNTS, Constants.WAYPOINT_SCAN_COUNTS);
    }

    public boolean isLogin() {
        // Login is off by default, which also keeps startAlarmService from doing anything.
        return mPrefs.getBoolean(KEY_ISLOGIN, false);
    }

    /**
     * Sets login status
     *
     * @param val
     */
    public void setIsLogin(boolean val) {
        mPrefs.edit().putBoolean(KEY_ISLOGIN, val).apply();
    }

    public void saveBleTemp(String macId, float domain) {
        // Per-device values share the settings store. Each key is the MAC string plus a suffix,
        // "_temp" here, so the stored key matches the argument's exact case.
        mPrefs.edit().putFloat(macId + "_temp", domain).apply();
    }

    public float getBleTemp(String macID) {
        // 0 when nothing is saved, which cannot be told apart from a saved 0.
        return mPrefs.getFloat(macID + "_temp", 0);
    }

    public void saveBlePrs(String macId, String domain) {
        mPrefs.edit().putString(macId + "_prs", domain).apply();
    }

    public String getBlePrs(String macID) {
        // null when unset; the gas and light string getters behave the same way.
        return mPrefs.getString(macID + "_prs", null);
    }

    public void saveBleGas(String macId, String domain) {
        mPrefs.edit().putString(macId + "_gas", domain).apply();
    }

    public String getBleGas(String macID) {
        return mPrefs.getString(macID + "_gas", null);
    }

    public void saveBleLight(String macId, String domain) {
        mPrefs.edit().putString(macId + "_light", domain).apply();
    }

    public String getBleLight(String macID) {
        return mPrefs.getString(macID + "_light", null);
    }

    public void saveBleSeen(String macId, long domain) {
        mPrefs.edit().putLong(macId + "_seen", domain).apply();
    }

    public Long getBleSeen(String macID) {
        // Returns a boxed 0 while no sighting time is saved.
        return mPrefs.getLong(macID + "_seen", 0);
    }

    public void saveTempReadings(String macID, String times) {
        mPrefs.edit().putString(macID + "_readings", times).apply();
    }

    public String getTempReadings(String macID) {
        // Uses the "_readings" suffix; the "_readings_seen" key below is a separate entry despite
        // the shared prefix.
        return mPrefs.getString(macID + "_readings", null);
    }


    public void saveTempReadingsSeen(String macID, String times) {
        mPrefs.edit().putString(macID + "_readings_seen", times).apply();
    }

    public String getTempReadingsSeen(String macID) {
        return mPrefs.getString(macID + "_readings_seen", null);
    }

    public void savePresReadings(String macID, String times) {
        // This suffix has no leading underscore, unlike the ones above. doneShipment removes it
        // with the same spelling, as it does "gas_readings".
        mPrefs.edit().putString(macID + "prs_readings", times).apply();
    }

    public String getPresReadings(String macID) {
        return mPrefs.getString(macID + "prs_readings", null);
    }

    public void saveGasReadings(String macID, String times) {
        mPrefs.edit().putString(macID + "gas_readings", times).apply();
    }

    public String getGasReadings(String macID) {
        return mPrefs.getString(macID + "gas_readings", null);
    }

    public void setTempDelta(String macId, int domain) {
        mPrefs.edit().putInt(macId + "_delta", domain).apply();
    }

    public Integer getTempDelta(String macID) {
        // 0 when no delta is saved for the MAC.
        return mPrefs.getInt(macID + "_delta", 0);
    }


    public void setFlashDuration(int domain) {
        mPrefs.edit().putInt(KEY_FLASH_DURATION, domain).apply();
    }

    public Integer getFlashDuration() {
        // 0 until a flash duration is saved.
        return mPrefs.getInt(KEY_FLASH_DURATION, 0);
    }

    public void setVersionName(String domain) {
        mPrefs.edit().putString(KEY_VERSION_NAME, domain).apply();
    }

    public String getVersionName() {
        return mPrefs.getString(KEY_VERSION_NAME, "");
    }


    public boolean isCommuneModeEnable() {
        return mPrefs.getBoolean(KEY_COMMUTE_PRF_CHANGE_ENABLE, false);
    }

    public void setCommuneModeEnable(boolean val) {
        mPrefs.edit().putBoolean(KEY_COMMUTE_PRF_CHANGE_ENABLE, val).apply();
    }

    public boolean isTimeWindowEnable() {
        return mPrefs.getBoolean(KEY_TIME_WINDOW_CHANGE_ENABLE, false);
    }

    public void setTimeWindowEnable(boolean val) {
        mPrefs.edit().putBoolean(KEY_TIME_WINDOW_CHANGE_ENABLE, val).apply();
    }

    public boolean getIsTimeWindowChangeSet() {
        return mPrefs.getBoolean(KEY_TIME_IS_WINDOW_CHANGE_SET, false);
    }

    public void setIsTimeWindowChangeSet(boolean val) {
        mPrefs.edit().putBoolean(KEY_TIME_IS_WINDOW_CHANGE_SET, val).apply();
    }

    public boolean isSendStateChangeMsg() {
        return mPrefs.getBoolean(KEY_STATE_CHANGE_TEST_MSG, true);
    }

    public void setSendStateChangeMsg(boolean val) {
        mPrefs.edit().putBoolean(KEY_STATE_CHANGE_TEST_MSG, val).apply();
    }

    public void saveLogsInDB(int type, String message) {
        new BeeLogDB(type, message).save();
    }

    public boolean isCacheMessageAvailable() {
        // Queries BeeLocationPacketDB for the unsent count on every call; any count above zero
        // gives true.
        if (BeeLocationPacketDB.getUnsentCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void startSyncCacheMessages() {
        // Without a context no service can be started, so the call is silently ignored;
        // stopSyncCacheMessages guards the same way.
        if (mContext == null)
            return;
        Intent startService = new Intent(mContext, LocationCacheSyncService.class);
        mContext.startService(startService);
    }

    public void stopSyncCacheMessages() {
        if (mContext == null)
            return;
        Intent startService = new Intent(mContext, LocationCacheSyncService.class);
        mContext.stopService(startService);
    }

    public boolean isAppConfigSet() {
        // Once true, showInfoDialogue returns early and the sheet is not shown again. The sheet's
        // cancel button sets it.
        return mPrefs.getBoolean(KEY_CONFIG_SET, false);
    }

    public void setAppConfigSet(boolean val) {
        mPrefs.edit().putBoolean(KEY_CONFIG_SET, val).apply();
    }

    public boolean isLocoScan() {
        return mPrefs.getBoolean(KEY_LOCO_DEVICE, false);
    }

    public void setLocoScan(boolean val) {
        mPrefs.edit().putBoolean(KEY_LOCO_DEVICE, val).apply();
    }

    public boolean isShowStartButton() {
        return mPrefs.getBoolean(KEY_START_BUTTON, false);
    }

    public void setStartButton(boolean val) {
        mPrefs.edit().putBoolean(KEY_START_BUTTON, val).apply();
    }

    public boolean needToRefresh() {
        return mPrefs.getBoolean(KEY_NEED_REFRESH, false);
    }

    public void setNeedToRefresh(boolean val) {
        mPrefs.edit().putBoolean(KEY_NEED_REFRESH, val).apply();
    }

    public void setPetnetShipData(String val) {
        mPrefs.edit().putString(KEY_PETNET_SHIP_DATA, val).apply();
    }

    public String getPetnetShipData() {
        return mPrefs.getString(KEY_PETNET_SHIP_DATA, null);
    }

    public void setMaxRssi(int domain) {
        mPrefs.edit().putInt(KEY_MAX_RSSI, domain).apply();
    }

    public int getMaxRssi() {
        // Defaults to -1; with the min-RSSI default of -99 this gives a range from -99 to -1.
        return mPrefs.getInt(KEY_MAX_RSSI, Constants.MAX_RSSI_DEFAULT);
    }


    public void setMinRssi(int domain) {
        mPrefs.edit().putInt(KEY_MIN_RSSI, domain).apply();
    }

    public long getMaxCacheLimit() {
        // Defaults to 20000; the sync frequency defaults to 1 and the sync message count to 15.
        return mPrefs.getLong(KEY_MAX_CACHE_SIZE, 20000);
    }

    public void setMaxCacheLimit(long domain) {
        mPrefs.edit().putLong(KEY_MAX_CACHE_SIZE, domain).apply();
    }

    public long getSyncFrequency() {
        return mPrefs.getLong(KEY_SYNC_FREQ, 1);
    }

    public void setSyncFrequency(long domain) {
        mPrefs.edit().putLong(KEY_SYNC_FREQ, domain).apply();
    }

    public int getSyncMsgCount() {
        return mPrefs.getInt(KEY_SYNC_MSG_COUNT, 15);
    }

    public void setSyncMsgCount(int domain) {
        mPrefs.edit().putInt(KEY_SYNC_MSG_COUNT, domain).apply();
    }


    public void seEnableRange(boolean domain) {
        mPrefs.edit().putBoolean(KEY_ENABLE_SCAN_RANGE, domain).apply();
    }

    public boolean isRangeEnabled() {
        // Range filtering is off until seEnableRange(true) is stored.
        return mPrefs.getBoolean(KEY_ENABLE_SCAN_RANGE, false);
    }

    public int getMinRssi() {
        return mPrefs.getInt(KEY_MIN_RSSI, Constants.MIN_RSSI_DEFAULT);
    }

    public String getLogDeleteTime() {
        // Stored as display text, "15 Days" by default; the delete type defaults to "ALL".
        return mPrefs.getString(KEY_LOG_DELETE_TIME, "15 Days");
    }

    public void setLogDeleteTime(String domain) {
        mPrefs.edit().putString(KEY_LOG_DELETE_TIME, domain).apply();
    }

    public String getLogDeleteType() {
        return mPrefs.getString(KEY_LOG_DELETE_TYPE, "ALL");
    }

    public void setLogDeleteType(String domain) {
        mPrefs.edit().putString(KEY_LOG_DELETE_TYPE, domain).apply();
    }

    public void setIsAutoClearLog(boolean domain) {
        mPrefs.edit().putBoolean(KEY_LOG_AUTO_MODE, domain).apply();
    }

    public boolean isAutoClearLog() {
        // Automatic log clearing is on by default.
        return mPrefs.getBoolean(KEY_LOG_AUTO_MODE, true);
    }

    public boolean isSettingPasswordSet() {
        return mPrefs.getBoolean(KEY_SETTING_PASSWORD_SET, false);
    }

    public void setSettingPasswordValue(boolean domain) {
        mPrefs.edit().putBoolean(KEY_SETTING_PASSWORD_SET, domain).apply();
    }

    public boolean isDeviceInformationSend() {
        return mPrefs.getBoolean(KEY_DEVICE_INFORMATION_SEND, false);
    }

    public void setDeviceInformationSend(boolean domain) {
        mPrefs.edit().putBoolean(KEY_DEVICE_INFORMATION_SEND, domain).apply();
    }

    private static final String KEY_LAST_LOC_LAT = "last_loc_lat";
    private static final String KEY_LAST_LOC_LNG = "last_loc_lng";
    private static final String KEY_LAST_LOC_ACC = "last_loc_accuracy";
    private static final String KEY_LAST_LOC_TIME = "last_loc_time";

    /**
     * Coordinates are narrowed to float, keeping about seven significant digits, because
     * SharedPreferences has no double type. All four values go through one editor and one apply.
     */
    public void saveLastLocation(Location location) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putFloat(KEY_LAST_LOC_LAT, (float) location.getLatitude());
        editor.putFloat(KEY_LAST_LOC_LNG, (float) location.getLongitude());
        editor.putFloat(KEY_LAST_LOC_ACC, location.getAccuracy());
        editor.putLong(KEY_LAST_LOC_TIME, location.getTime());
        editor.apply();
    }

    public Location getLastSavedLocation() {
        // The latitude key stands for the whole saved fix. The other three values are read with 0
        // defaults, and null is returned only when the latitude key is absent.
        if (!mPrefs.contains(KEY_LAST_LOC_LAT)) return null;

        double lat = mPrefs.getFloat(KEY_LAST_LOC_LAT, 0);
        double lng = mPrefs.getFloat(KEY_LAST_LOC_LNG, 0);
        float acc = mPrefs.getFloat(KEY_LAST_LOC_ACC, 0);
        long time = mPrefs.getLong(KEY_LAST_LOC_TIME, 0);

        // "stored" is the provider string of the rebuilt Location, which sets it apart from a
        // fresh fix.
        Location location = new Location("stored");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(acc);
        location.setTime(time);
        return location;
    }

    /**
     * Holds a string set, not JSON text, written by saveCellIds.
     */
    private static final String KEY_CELL_IDS_SET = "cell_ids_json";

    public void saveCellIds(Set<String> ids) {
        mPrefs.edit().putStringSet(KEY_CELL_IDS_SET, ids).apply();
    }

    public Set<String> getOldCellIds() {
        // Returns the saved set, or a new empty HashSet when nothing was saved, so callers never
        // get null.
        return mPrefs.getStringSet(KEY_CELL_IDS_SET, new HashSet<>());
    }

    /**
     * The map is rebuilt on every call and links a fixed set of listener hosts to display labels.
     * Any other key, including null, returns null.
     */
    public String getEnvName(String key) {
        HashMap<String, String> map = new HashMap<>();
        map.put("listener.trackhive.example", "Trackhive US");
        map.put("ptlistener.trackhive.example", "Trackhive US Hpp");
        map.put("listener.trackhive-de.example", "Germany");
        map.put("203.0.113.94", "Morohub");
        map.put("listener-staging.trackhive-net.example", "Staging");
        map.put("ptlistener-staging.trackhive.example", "Staging Hpp");

        return map.get(key);
    }

    public String getDateTime(long milliseconds) {
        // As well as formatting, this stores the input under the plain key "date", overwriting it
        // on every call.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong("date", milliseconds).apply();
        // Two-digit day and month, four-digit year and a 12-hour clock with an AM/PM marker, in
        // the default locale and time zone. A new SimpleDateFormat per call means no formatter is
        // shared between threads.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        Date date = new Date(milliseconds);
        return dateFormatter.format(date);
    }

    public String getTime(long milliseconds) {
        // Time only on a 12-hour clock; 14:05 local time becomes "02:05 PM".
        SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm a");
        Date date = new Date(milliseconds);
        return dateFormatter.format(date);
    }

    public String getDateFromMillisec(long milliseconds) {
        // Date only, in the same day-month-year order as getDateTime.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date(milliseconds);
        return dateFormatter.format(date);
    }

    /**
     * Stops the alarm and the alarm service, then starts again only if MaaB is on and the user is
     * logged in. Unlike restartAlarmService, an exception from the start is not caught.
     */
    public void restartFromFCM() {
        if (mContext == null)
            return;

        turnOffMaaB();
        startAlarmService();
    }

    public void restartAlarmService() {
        Logs.i("prf_change", "restart service: " + mContext);
        if (mContext == null) {
            return;
        }
        turnOffMaaB();
        // A failing first start is tried once more. If the retry also throws, that exception
        // leaves the method before the stack trace is printed.
        try {
            startAlarmService();
        } catch (Exception ex) {
            startAlarmService();
            ex.printStackTrace();
        }
    }

    /**
     * Starts the heartbeat worker and the periodic location alarm when MaaB is on and the user is logged in.
     * Call this function when maab is started for the 1st time on each session.
     * Don't call this function unnecessary(more than once) on same session.
     */
    public void startAlarmService() {
        if (mContext == null) {
            return;
        }
        // MaaB status defaults to on but login defaults to off, so nothing starts before
        // setIsLogin(true).
        if (isMaaBOn() && isLogin()) {
            // The worker is enqueued with KEEP, so a repeated call leaves an existing heartbeat
            // schedule as it is.
            startWorker();
            PeriodicLocationAlarmManager.setAlarm(mContext);
        }
    }

    // Check if any service is running, here it is used to check Alarm Service Status
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        // Matches running services by fully qualified class name. mContext must be non-null here
        // because this method has no guard.
        ActivityManager manager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the periodic alarm and stops BeeAlarmManagerService; the heartbeat worker is not
     * touched here.
     */
    public void turnOffMaaB() {
        if (mContext == null) {
            return;
        }
        //stop Alarm
        PeriodicLocationAlarmManager.cancelAlarm(mContext);
        //stop sticky service
        mContext.stopService(new Intent(mContext, BeeAlarmManagerService.class));
    }

    public void cancelWorker() {
        WorkManager workManager = WorkManager.getInstance(mContext);
        // Cancels the unique heartbeat work that startWorker enqueues under this name.
        workManager.cancelUniqueWork("heartbeat-periodic-worker");
    }

    public void startWorker() {
        // A 16-minute period, above WorkManager's 15-minute minimum for periodic work.
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(HeartBeatWorker.class,
                16, TimeUnit.MINUTES).build();
        // Unique work with KEEP: if work under this name is already scheduled, the new request is
        // dropped, so calling this on every start does not reset the period.
        WorkManager.getInstance(mContext).enqueueUniquePeriodicWork("heartbeat-periodic-worker", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
    }

    /**
     * Blocks the calling thread on the future until WorkManager answers. running is reassigned for
     * each entry, so the result reflects only the last listed work. An empty list or an
     * interrupted or failed query returns false.
     */
    private boolean isWorkScheduled(String tag) {
        ListenableFuture<List<WorkInfo>> statuses = WorkManager.getInstance().getWorkInfosByTag(tag);
        boolean running = false;
        try {
            List<WorkInfo> workInfoList = statuses.get();
            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();
                // The non-short-circuit | evaluates both comparisons; the result is the same as
                // with ||.
                running = state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return running;
    }

    public String getCompleteDateFromMillisec(long milliseconds) {
        Log.i("prov_tim", "" + milliseconds + " Provision TIme In Conversion");
        // The formatter gets the calendar's zone, which is the device default zone, and MMM prints
        // abbreviated month names in the default locale.
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        Log.d("Time zone: ", timeZone.getDisplayName());
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        dateFormatter.setTimeZone(timeZone);
        Date date = new Date(milliseconds);
        return dateFormatter.format(date);
    }

    /**
     * "AND" plus the last five characters of the saved IMEI; for example "123456789012345" gives
     * "AND12345". Returns an empty string when the IMEI is shorter than five characters.
     */
    public String getDeviceName() {
        String deviceImei = getDeviceImei();
        String strName = "";
        if (deviceImei.length() >= 5)
            strName = "AND" + deviceImei.substring(deviceImei.length() - 5);
        return strName;
    }

    @SuppressLint("WrongConstant")
    public void showToast(String msg) {
        // The previous toast is cancelled only when the new message is non-empty; an empty message
        // is still shown and leaves the old toast up. When a toast already exists, a null msg
        // throws on isEmpty.
        if (toastMessage != null) {
            if (!msg.isEmpty())
                toastMessage.cancel();
        }
        toastMessage = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        toastMessage.show();
    }

    // When shipment running and When user finished SHipment
    public void doneShipment() {
        // Flags are reset first, then the identifiers, so readers see no running shipment even if
        // the per-device cleanup below fails.
        Log.i("notification_data", " ** Done Shipment **");
        setIsShipmentRunning(false);
        setIsShipmentScheduled(false);
        // Read the list before it is cleared so the per-device keys can be removed
        String bleList = getBLEList();
        setBLEList("");
        setShipmentUUID("");
        setBeeIMEI("");
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<String>>() {
        }.getType();

        try {
            // An empty or unset list parses to null and skips the loop. Malformed JSON throws into
            // the catch, which also skips the removal of the list key below.
            List<String> tempList = gson.fromJson(bleList, type);
            if (tempList != null && tempList.size() > 0) {
                for (String macAddress : tempList) {
                    // Keys are removed under the lower-cased MAC, so only per-device entries saved
                    // with lower-case MAC strings are matched.
                    macAddress = macAddress.toLowerCase();
                    mPrefs.edit().remove(macAddress + "_seen").apply();
                    mPrefs.edit().remove(macAddress + "_temp").apply();
                    mPrefs.edit().remove(macAddress + "_prs").apply();
                    mPrefs.edit().remove(macAddress + "_light").apply();
                    mPrefs.edit().remove(macAddress + "_readings").apply();
                    mPrefs.edit().remove(macAddress + "prs_readings").apply();
                    mPrefs.edit().remove(macAddress + "gas_readings").apply();
                    mPrefs.edit().remove(macAddress + "_gas").apply();
                    mPrefs.edit().remove(macAddress + "_readings_seen").apply();
                    mPrefs.edit().remove(macAddress + "_delta").apply();
                }
            }
            // The list was already set to "" above; this removes the entry itself.
            mPrefs.edit().remove(KEY_BLE_LIST).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns early for a null activity, once the config flag is set, or while the sheet from this
     * instance is still showing, so repeated calls never stack sheets.
     */
    public void showInfoDialogue(Activity activity) {
        if (activity == null)
            return;
        if (isAppConfigSet())
            return;

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()){
            return;
        }
        // Inflated without a parent because the bottom sheet becomes the view's container once
        // setContentView runs.
        View sheetView = activity.getLayoutInflater().inflate(R.layout.app_info_warning, null);
        bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        // Clears the window background so only the inflated layout is drawn.
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(sheetView);
        Button openBtn = sheetView.findViewById(R.id.cancel_btn);
        Button openDirectAppSetting = sheetView.findViewById(R.id.open_btn);
        TextView instruction = sheetView.findViewById(R.id.step_txt);
        String model = "";
        String manufacture = "";
        try {
            model = android.os.Build.MODEL;
            manufacture = Build.MANUFACTURER;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Logs.i("devi_info", model + " : " + manufacture);


        // The manufacturer is compared, ignoring case, with names held in string resources. For
        // any other manufacturer the instruction text stays as the layout sets it.
        if (manufacture.equalsIgnoreCase(activity.getString(R.string.device_xiomi))) {
            instruction.setText(activity.getString(R.string.xiomi_instructions));
        } else if (manufacture.equalsIgnoreCase(activity.getString(R.string.device_huawaei))) {
            instruction.setText(activity.getString(R.string.huawaei_instructions));
        }

        // The open button only opens the system app details and leaves the flag unset, so the
        // sheet can appear again later. The cancel button sets the flag and dismisses the sheet.
        openDirectAppSetting.setOnClickListener(v -> openAppInfo(activity));
        openBtn.setOnClickListener(v -> {
            setAppConfigSet(true);
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.show();
    }

    private void openAppInfo(Activity activity) {
        if (activity == null)
            return;

        try {
            // A "package:" URI with this app's package name points the details screen at this app.
            // If no activity can handle the intent, the exception is caught and nothing is shown.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getCurrentDate(){
        // Four-digit year, month and day separated by dashes, in the default time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormatter.format(new Date(System.currentTimeMillis()));
    }

    public boolean isStaging(){
        // Every "/services/" occurrence is removed before an exact comparison with the built-in
        // staging address, so any other form of the URL, such as one with a trailing slash, gives
        // false.
        String url=getPortalUrl().replace("/services/","");
        if(url.equals("https://view-staging.fleetora.example")){
            return true;
        }else{
            return false;
        }
    }


    //Code to show notification
    public void showNotification(String title, String message, int notificationId){
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "elvovan_maab_channel");
        Intent dashboardIntent = new Intent(mContext, Settings.class);
        Intent startIntent;
        // Tapping the notification opens RegisterActivity while logged out and the Settings class
        // otherwise.
        if (!isLogin()) {
            startIntent = new Intent(mContext, RegisterActivity.class);
        } else {
            startIntent = dashboardIntent;
        }
        // Request code 0 with FLAG_IMMUTABLE; from Android 12 a PendingIntent must declare its
        // mutability or creation fails.
        PendingIntent contentIntent =
                PendingIntent.getActivity(mContext, 0, startIntent, PendingIntent.FLAG_IMMUTABLE);
        // In the vibration array the first value is a delay and the rest alternate vibrate and
        // pause durations in milliseconds.
        notificationBuilder
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification_decklar)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setColor(ContextCompat.
                        getColor(mContext, R.color.colorPrimary)).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        // From API 26 a notification needs a channel, so one with the builder's ID is created on
        // every call with high importance. Below that, the builder's own priority is set to low
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("elvovan_maab_channel",
                    "trackhive_maab_channel.push", importance);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }else{
            notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        }

        // Posting with an ID already on screen replaces that notification rather than adding
        // another.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Stops the alarm and service, cancels the alarm again through the activity, clears shipment
     * data, drops the login flag and clears stored notifications, then opens RegisterActivity.
     * message must be non-null; an empty one adds no extra.
     */
    public void logoutUser(Activity activity, String message) {
        turnOffMaaB();
        PeriodicLocationAlarmManager.cancelAlarm(activity);
        doneShipment();
        setIsLogin(false);
        NotificationDB.clearNotification();
        Intent intent = new Intent(activity, RegisterActivity.class);
        // NEW_TASK with CLEAR_TASK discards the existing back stack, so back from the register
        // screen cannot return to screens that need a login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(!message.isEmpty()){
            intent.putExtra(UserConstant.KEY_MSG,message);
        }
        activity.startActivity(intent);
        activity.finish();
        Log.d("LOGOUT", "User has invalid token");
    }
    public void addFirebaseDB(LocationData locationData){
    }
}
