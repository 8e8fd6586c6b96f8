/*
 * Handles Firebase data messages that act as remote commands for the device. onMessageReceived
 * reads title, message, event_type and payload from the data map, logs the message and stores a
 * NotificationDB entry. It then dispatches on event_type to handlers that change MaabSettings,
 * start services or fetch shipment data over Retrofit; most handlers parse payload as JSON and
 * then post a notification built from the shared title and message fields. Those fields, mSettings
 * and notificationDB are set at the start of each message, so the handlers rely on being reached
 * from onMessageReceived. Unless the type is null or an exception is thrown first, the bound
 * ConfigListener is then asked to refresh, and onNewToken stores refreshed tokens in settings.
 */
package com.elvovan.maab.fcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.activity.DashboardActivity;
import com.elvovan.maab.activity.RegisterActivity;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.db.NotificationDB;
import com.elvovan.maab.db.shipment.ShipmentDBHelper;
import com.elvovan.maab.listeners.ConfigListener;
import com.elvovan.maab.model.shipment.FetchShipmentPlan;
import com.elvovan.maab.model.shipment.ShipmentData;
import com.elvovan.maab.receiver.ExcursionAlarm;
import com.elvovan.maab.receiver.ShipmentReceiver;
import com.elvovan.maab.retrofitservices.ApiClient;
import com.elvovan.maab.retrofitservices.RetrofitApiInterface;
import com.elvovan.maab.service.LocationCoreService;
import com.elvovan.maab.util.Logger;
import com.elvovan.maab.util.Logs;
import com.elvovan.maab.util.shipment.ShipmentPayloadParser;
import com.elvovan.maab.util.shipment.TriggerHelper;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Static, so the listener bound through bindConfigListener is shared by every service instance
     * and kept until it is replaced.
     */
    private static ConfigListener mConfigListener;
    /**
     * Set at the start of each onMessageReceived; the handlers and createNotification read it and
     * would hit a null pointer if they ran before that.
     */
    private MaabSettings mSettings;
    private String title = "";
    private String message = "";
    /**
     * Used both for the builder and for the channel created on Android O and later, so posted
     * notifications land on a channel that exists.
     */
    private String channelId = "elvovan_maab_channel";
    private String channelName = "elvovan_maab_channel.push";
    /**
     * When false, createNotification returns at once; saving and settings changes still happen.
     */
    private boolean showNotification = true;
    NotificationDB notificationDB;

    /**
     * Lets a caller turn system notifications off; the no-argument constructor keeps the default
     * of true.
     */
    public MyFirebaseMessagingService(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        mSettings = TheApplication.getSettings();
        Log.d(TAG, "From: " + new Gson().toJson(remoteMessage.getData()));

        try {
            // Check if message contains a data payload.
            Map<String, String> msgData = remoteMessage.getData();
            // Missing keys give null, so title, message and payload may all be null. The handlers
            // check payload, but title and message go into notifications as they are.
            title = msgData.get("title");
            message = msgData.get("message");

            String type = msgData.get("event_type");
            String eventName = msgData.get("event_name");
            String payload = msgData.get("payload");
            Logs.i("not_received", title+" :: "+message+" :: " + eventName+ " :: "+type);
            Logger.log("test_push: "+title+","+"Event type: "+type+",Event name: "+eventName+",Payload "+payload);

            new BeeLogDB(BeeLogDB.TYPE_INFO, "Notification received : "+ message+"\n\n "+payload).save();
            // Initialize Notification DB
            notificationDB = new NotificationDB();

            // Handle the FCM event message and change existing configuration in APP
            if (type == null) {
                // Returns before the ConfigListener refresh below.
                saveNotification("Notification received without event type!!", false);
                return;
            }

            switch (type) {

                case "SEND_TEST_MESSAGE":

                    saveNotification("Send test message request.", true);
                    sendTestMessage();
                    break;

                case "PRF_CHANGE":

                    saveNotification("Device PRF change request.", true);
                    setPRF(payload);
                    break;

                case "MOTION_PRF_CHANGE":

                    saveNotification("Motion PRF change request.", true);
                    setMotionPRF(payload);
                    break;

                case "BLE_STATE_CHANGE":

                    saveNotification("Device BLE state change request.", true);
                    setBLEStatus(payload);
                    break;

                case "STATUS_CHANGE":

                    saveNotification("Device status change request.", true);
                    setMaaBStatus(payload);
                    break;

                case "MOTION_MODE_STATUS_CHANGE":

                    saveNotification("Device Motion mode status change request.", true);
                    setMotionModeStatus(payload);
                    break;

                case "LISTENER_CHANGE":

                    saveNotification("Listener change request.", true);
                    changeListener(payload);
                    break;

                case "SEND_FLS":

                    saveNotification("Send FLS request.", true);
                    sendFLS();
                    break;

                // The shipment fetch runs asynchronously, so the trigger below is sent before any
                // fetched data is stored.
                case "START_SHIPMENT":
                    Logs.i("Data listener", "called");
                    Logs.i("notifica_recieved", "reached in default");
                    saveNotification(message, true);
                    createNotification(message, title, false);
                    fetchShipmentData();
                    TriggerHelper.sendTriggerFromJava("START_SHIPMENT");
                    break;

                // The payload is not read; fixed endpoint values are written.
                case "PETNET_PROD":
                    saveNotification("Petnet config change request", true);
                    setPetnetConfig();
                    break;

                case "SYNC_SETTING_CHANGE":
                    saveNotification("Sync setting change request", true);
                    changeSyncSettings(payload);
                    break;

                default:
                    Logs.i("notifica_recieved", "reached in default");
                    saveNotification(message, true);
                    createNotification(message, title, false);
                    break;
            }

            // Runs after every non-null type, including the default branch, so the bound listener
            // can reload values that a handler has just changed.
            if (mConfigListener != null) {
                Logs.i("refresh_config", "called");
                mConfigListener.refreshConfig();
            }

        } catch (NullPointerException e) {
            // Null pointer errors are only printed; other exceptions are also logged under
            // not_received.
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("not_received", e.toString());
        }

    }

    /**
     * Cancels all work tagged WaypointWorker, then asks the server for the plan for this device's
     * IMEI with an empty shipment number. Only a successful response whose body has a string
     * payload is parsed and inserted. An unsuccessful response is dropped without a log, and a
     * network failure is only logged.
     */
    private void fetchShipmentData() {
        WorkManager.getInstance(MyFirebaseMessagingService.this).cancelAllWorkByTag("WaypointWorker");

        RetrofitApiInterface apiService = ApiClient.getClient("", true).create(RetrofitApiInterface.class);
        String imeiNumber = mSettings.getDeviceImei();
        String shipmentNumber = "";
        FetchShipmentPlan shipmentPlan = new FetchShipmentPlan(shipmentNumber, imeiNumber);
        Call<JsonObject> shipmentCall = apiService.fetchShipment(shipmentPlan);
        shipmentCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject != null && jsonObject.isJsonObject() && jsonObject.has("payload")) {
                        // getAsString throws if payload is not a JSON primitive; that exception is
                        // raised inside the callback, outside the try in onMessageReceived.
                        String payload = jsonObject.get("payload").getAsString();
                        ShipmentData data = ShipmentPayloadParser.INSTANCE.parseShipmentData(payload);
                        ShipmentDBHelper shipmentHelper = new ShipmentDBHelper(MyFirebaseMessagingService.this.getApplicationContext());
                        // The completion callback does nothing.
                        shipmentHelper.insertShipmentData(data, () -> null);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                Logger.log(TAG + " Error -> " + throwable.getMessage());
            }
        });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "Refreshed token received");
        // The token is only stored locally here.
        TheApplication.getSettings().setFcmToken(token);

    }

    private void setPetnetConfig() {

        mSettings.setSpinnerPos(2);
        mSettings.setListenerIp("listener.example");
        mSettings.setPortalUrl("https://portal.example");


    }

    /**
     * nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998. Ids can repeat, and a repeated
     * id replaces the earlier notification and reuses its PendingIntent request code.
     */
    public int createID() {
        Random rand = new Random();
        return rand.nextInt(8999) + 1000;
    }

    /**
     * Posts a high-priority notification with the given title and text. If isStart is true,
     * tapping it sends a broadcast to ShipmentReceiver carrying the notification id. Otherwise a
     * tap opens DashboardActivity, or RegisterActivity when the user is not logged in.
     */
    private void createNotification(String aMessage, String title, boolean isStart) {
        if(!showNotification)
            return;
        Context context = this;

        final int NOTIFY_ID = createID(); // ID of notification
        PendingIntent pendingIntent;
        if (isStart) {
            Intent intent = new Intent(context, ShipmentReceiver.class);
            intent.setAction(ShipmentReceiver.ACTION_SHIPMENT);
            intent.putExtra(ShipmentReceiver.EXTRA_NOTIFICATION_ID, NOTIFY_ID);
            pendingIntent = PendingIntent.getBroadcast(context, NOTIFY_ID, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // app launch intent
            Intent notificationIntent;
            notificationIntent = new Intent(context, DashboardActivity.class);
            if (!mSettings.isLogin()) {
                notificationIntent = new Intent(context, RegisterActivity.class);
            }
            // CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a
            // new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Using NOTIFY_ID as the request code keeps each notification's PendingIntent separate
            // from the others.
            pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }


        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and issues it with notification manager.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        // Set MaaB notification bar icon
        notificationBuilder.setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification_decklar)
                .setContentText(aMessage)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(NotificationManager.IMPORTANCE_HIGH)
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setVibrate(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});

        // On pre-O devices the priority set in the chain above is replaced with PRIORITY_HIGH;
        // from O on, the channel importance decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Called for every notification. For a channel id that already exists, the system
            // keeps the existing importance and vibration settings, so changes here only take
            // effect where the channel does not exist yet.
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }


        // Issue the notification
        notificationManager.notify(NOTIFY_ID, notificationBuilder.build());
    }

    /**
     * Nothing is written when notificationDB is null or canSaveMessage refuses the text. The
     * timestamp is the time of receipt, not a time taken from the payload.
     */
    private void saveNotification(String message, boolean received) {
        if (notificationDB != null && notificationDB.canSaveMessage(message)) {
            notificationDB.setMessage(message);
            notificationDB.setCreateAt(System.currentTimeMillis());
            notificationDB.setReceived(received);
            notificationDB.save();
        }
    }


    /**
     * Sets the builder colour to white as a side effect and returns the launcher icon.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        notificationBuilder.setColor(getResources().getColor(R.color.white));
        return R.drawable.ic_launcher;
    }

    private int getNotificationIcon() {
        return R.drawable.ic_noti;
    }

    /**
     * Treats the argument as seconds, so 90 becomes 90000 ms. The value is saved as the scheduled
     * departure and an exact RTC_WAKEUP alarm is set for ExcursionAlarm. Request code 0 with the
     * same intent means a new call replaces any pending alarm of this kind.
     */
    private void setAlarm(long timeInMilli) {
        long systemMillisTime = timeInMilli * 1000;

        Logs.i("schedl_depa", "In SetAlarm " + systemMillisTime);
        mSettings.setScheduleDeparture(systemMillisTime);

// gets the AlarmManager from the context
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);


// creates a PendingIntent to be triggered
// when the alarm goes off
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, ExcursionAlarm.class), PendingIntent.FLAG_IMMUTABLE);

// Sets an alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setExactAndAllowWhileIdle lets the alarm fire in Doze mode, which setExact does not
            // do on Android M and later.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    systemMillisTime, alarmIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, systemMillisTime, alarmIntent);
        }
        Logs.i("schedl_depa", "In SetAlarm Done");
    }

    /**
     * Reads prf_val as minutes and converts it to milliseconds, so 5 becomes 300000. optInt gives
     * 0 for a missing or non-numeric value, which sets a zero interval. When isIntervalChanged is
     * true the default interval is written, otherwise the active periodic interval; restartFromFCM
     * then applies it.
     */
    private void setPRF(String prfData) {
        Logs.i("prf_change", prfData + " Reach");
        if (prfData == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(prfData);
            int prfValue = jsonObject.optInt("prf_val");
            Logs.i("prf_change", prfValue + " PRF");

            // Long.valueOf widens the value before multiplying, so large minute values do not
            // overflow int.
            long interval = Long.valueOf(prfValue) * 60 * 1000;

            if(mSettings.isIntervalChanged()) {
                mSettings.setDefaultPeriodicLocationAlarmInterval(interval);
            } else {
                mSettings.setPeriodicLocationAlarmInterval(interval);
            }

            mSettings.restartFromFCM();

            createNotification(message, title, false);
            Logger.log("PRF set "+prfValue+ " from notification");

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("PRF set error from notification: " + e.toString());
            Logs.e("prf_change", e.toString());
        }
    }

    /**
     * Uses the same conversion as setPRF, so 10 minutes becomes 600000 ms, but the branches
     * differ. When isIntervalChanged is true the plain periodic interval is written, otherwise the
     * motion interval.
     */
    private void setMotionPRF(String prfData) {
        Logs.i("motion_prf_change", prfData + " Reach");
        if (prfData == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(prfData);
            int prfValue = jsonObject.optInt("prf_val");
            Logs.i("motion_prf_change", prfValue + " PRF");

            long interval = Long.valueOf(prfValue) * 60 * 1000;

            if(mSettings.isIntervalChanged()) {
                mSettings.setPeriodicLocationAlarmInterval(interval);
            } else {
                mSettings.setMotionPeriodicLocationAlarmInterval(interval);
            }
            mSettings.restartFromFCM();

            createNotification(message, title, false);

            Logger.log("Received Motion mode PRF change request to: "+prfValue);
            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Received Motion mode PRF change request to: "+prfValue);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Motion PRF set error from notification: " + e.toString());
            Logs.e("prf_change", e.toString());
        }
    }

    /**
     * Status 0 turns the device off through turnOffMaaB; any other value turns it on and starts
     * the alarm service. A missing status reads as 0 through optInt, so it switches the device
     * off.
     */
    private void setMaaBStatus(String prfData) {
        if (prfData == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(prfData);
            int status = jsonObject.optInt("status");
            Logs.i("status_change", status + " Status");

            if (status == 0) {
                mSettings.setMaaBStatus(false);
                mSettings.turnOffMaaB();
            } else {
                mSettings.setMaaBStatus(true);
                mSettings.startAlarmService();
            }
            createNotification(message, title, false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("MaaB status change error: " + e.toString());
            Logs.e("status_change", e.toString());
        }


    }

    /**
     * Any non-zero status enables motion mode and a missing status or 0 disables it;
     * restartFromFCM applies the change before the notification is posted.
     */
    private void setMotionModeStatus(String prfData) {
        if (prfData == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(prfData);
            int status = jsonObject.optInt("status");
            Logs.i("motion_status_change", status + " Status");
            mSettings.setCommuneModeEnable(status != 0);
            mSettings.restartFromFCM();
            createNotification(message, title, false);

            Logger.log("Received Motion mode status change request to: "+status);
            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Received Motion mode status change request to: "+status);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Motion mode status change error: " + e.toString());
            Logs.e("motion_status_change", e.toString());
        }
    }

    /**
     * A non-zero status enables BLE and 0 or a missing status disables it; the restart follows
     * either way.
     */
    private void setBLEStatus(String prfData) {
        if (prfData == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(prfData);
            int status = jsonObject.optInt("status");
            Logs.i("status_change", status + " Status");

            if (status == 0) {
                mSettings.setBleStatus(false);
            } else {
                mSettings.setBleStatus(true);
            }
            mSettings.restartFromFCM();
            createNotification(message, title, false);
        } catch (Exception e) {
            Logger.log("MaaB BLE  status change error: " + e.toString());
            e.printStackTrace();
        }
    }

    private void sendTestMessage() {
        try {

            // On Android 8 and later, startService from the background can throw
            // IllegalStateException. The catch logs it, and the notification is then skipped.
            startService(new Intent(this, LocationCoreService.class));
            createNotification(message, title, false);

        } catch (Exception e) {
            Logger.log("Send test message exception: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Starts syncing cached messages only when some are available; the notification is posted in
     * both cases.
     */
    private void sendFLS() {
        try {
            if(mSettings.isCacheMessageAvailable()) {
                mSettings.startSyncCacheMessages();
            } else {
                Logger.log("No FLS message found!!");
                Logs.i("fls_request", "No FLS messages found");
            }
            createNotification(message, title, false);
        } catch (Exception e){
            Logger.log("Send FLS exception: " + e.toString());
            e.printStackTrace();
        }
    }

    private void changeListener(String payload) {
        if (payload == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(payload);
            // The key is read as it is spelled in the payload, "listner". Only tcp, in any letter
            // case, selects TCP; every other value selects UDP, including a missing key read as
            // the empty string.
            String listener = jsonObject.optString("listner");
            Logs.i("listener_change", listener + " listner");

            if (listener.equalsIgnoreCase("tcp")) {
                mSettings.setSendServerType("tcp");
            } else {
                mSettings.setSendServerType("udp");
            }
            createNotification(message, title, false);
        } catch (Exception e){
            Logger.log("Listener change error: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Each field is read with optString, so numeric or string values both parse, but a missing key
     * gives "" and parseInt then throws. Setters run in the order status, limit, frequency, count.
     * For {"status":"1","limit":"500"}, auto sync and the limit are saved, then frequency fails
     * and the rest, including the notification, is skipped.
     */
    private void changeSyncSettings(String payload) {
        if (payload != null) {

            try {
                JSONObject jsonObject = new JSONObject(payload);
                String statusStr = jsonObject.optString("status");
                String maxCacheLmtStr = jsonObject.optString("limit");
                String freqHrStr = jsonObject.optString("frequency");
                String msgCntStr = jsonObject.optString("count");

                mSettings.setAutoCacheSync(Integer.parseInt(statusStr) != 0);
                mSettings.setMaxCacheLimit(Long.parseLong(maxCacheLmtStr));
                mSettings.setSyncFrequency(Long.parseLong(freqHrStr));
                mSettings.setSyncMsgCount(Integer.parseInt(msgCntStr));
                createNotification(message, title, false);

            } catch (Exception e){
                Logger.log("Error in sync setting: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the static listener; passing null stops the refresh calls.
     */
    public static void bindConfigListener(ConfigListener configListener){
        mConfigListener = configListener;
    }
}
