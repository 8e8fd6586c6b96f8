/*
 * Builds an excursion alert text from an ExcursionVM and the app settings, sends it by SMS to the
 * configured driver phone, and stores the outcome as a NotificationDB record through saveSend. An
 * empty phone number is recorded at once as a failure, without sending. Otherwise the result
 * arrives later through an SMS_SENT broadcast, caught by a receiver registered for that call. The
 * error field is written by both sendSMS and that receiver, and saveSend matches it by exact text.
 */
package com.elvovan.maab.excursionutility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.NotificationDB;
import com.elvovan.maab.model.ExcursionVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

public class SendSMS {

    /**
     * Holds the latest status text; saveSend decides success or failure by comparing it with the
     * exact strings "SMS sent" and "Invalid Number".
     */
    private String error = "";
    private String phoneNumber = "";
    private Context mContext;

    public SendSMS(Context context){
        this.mContext = context;
    }

    public void sendSMS(ExcursionVM excursionVM, final long timeStamp){

        // Read from settings on every call, so a changed driver number takes effect on the next
        // send.
        phoneNumber = TheApplication.getSettings().getDriverPhone();
        String imei = excursionVM.getImei();
        float duration = TheApplication.getSettings().getExcDuration();
        String msg = "" ;
        String excursionType = excursionVM.getExcursionType();

        // A type that matches no case leaves msg as the empty string, which is still logged and
        // then saved or sent below. A null type makes the switch throw a NullPointerException.
        switch (excursionType) {

            // Example: a sensor value of 8.5 with a duration of 15 gives "Temperature excursion
            // (8.5 deg in 15.0 min) detected for IMEI ...". The duration prints as 15.0 because it
            // is a float.
            case "TMP":
                msg = "Temperature excursion (" +
                        excursionVM.getSensorValue() +
                        " deg in " +
                        duration +
                        " min) detected for IMEI " +
                        imei +
                        " for shipment " +
                        TheApplication.getSettings().getShipmentName() +
                        " at " +
                        TheApplication.getSettings().getTime(timeStamp) +
                        " " +
                        getTimezone() +
                        " for account " +
                        TheApplication.getSettings().getShipmentAccount().toUpperCase() +
                        ".";
                break;

            case "PRS":
                msg = "Pressure excursion (" +
                        excursionVM.getSensorValue() +
                        " pascal in " +
                        duration +
                        " min) detected for IMEI " +
                        imei +
                        " for shipment " +
                        TheApplication.getSettings().getShipmentName() +
                        " at " +
                        TheApplication.getSettings().getTime(timeStamp) +
                        " " +
                        getTimezone() +
                        " for account " +
                        TheApplication.getSettings().getShipmentAccount().toUpperCase() +
                        ".";
                break;

            case "GAS":
                msg = "Gas excursion (" +
                        excursionVM.getSensorValue() +
                        " OHMs in " +
                        duration +
                        " min) detected for IMEI " +
                        imei +
                        " for shipment " +
                        TheApplication.getSettings().getShipmentName() +
                        " at " +
                        TheApplication.getSettings().getTime(timeStamp)+
                        " " +
                        getTimezone() +
                        " for account " +
                        TheApplication.getSettings().getShipmentAccount().toUpperCase() +
                        ".";
                break;

            // Unlike the other types, no unit follows the sensor value here.
            case "LIGHT":
                msg = "Light excursion (" +
                        excursionVM.getSensorValue() +
                        "  in " +
                        duration +
                        " min) detected for IMEI " +
                        imei +
                        " for shipment " +
                        TheApplication.getSettings().getShipmentName() +
                        " at " +
                        TheApplication.getSettings().getTime(timeStamp) +
                        " " +
                        getTimezone() +
                        " for account " +
                        TheApplication.getSettings().getShipmentAccount().toUpperCase() +
                        ".";
                break;
        }

        Log.i("send_sms", phoneNumber + " :: "+ msg);
        // Only the empty string is rejected; any other number text goes straight to SmsManager.
        if(phoneNumber.equals("")) {
            Log.e("send_sms", "Invalid number :: "+ phoneNumber);
            error = "Invalid Number";
            saveSend(error, timeStamp, msg);
            return;
        }

        // Both intents use request code 0 and a fixed action, so repeated calls get matching
        // PendingIntents and every send reports through the same SMS_SENT action.
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext,
                0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext,
                0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);

        // msg is reassigned in the switch and so is not effectively final; this copy lets the
        // anonymous receiver capture it.
        final String message = msg;

        //---when the SMS has been sent---
        mContext.registerReceiver(new BroadcastReceiver(){
            // A new receiver is registered on every send and unregisters itself on the first
            // SMS_SENT broadcast, so it saves once and later sends do not fire it again. Result
            // codes not listed below are not saved.
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        error="SMS sent";
                        saveSend(error, timeStamp, message);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        error="Generic failure";
                        saveSend(error, timeStamp, message);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        error="No service";
                        saveSend(error, timeStamp, message);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        error="Null PDU";
                        saveSend(error, timeStamp, message);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        error="Radio off";
                        saveSend(error, timeStamp, message);
                        break;
                }
                mContext.unregisterReceiver(this);
            }
        }, new IntentFilter("SMS_SENT"));
        // Runs before any SMS_SENT result can arrive, so it logs the error left by an earlier
        // call, or the empty initial value.
        Log.e("send_sms", error);
        //---get the SMSManager---
        SmsManager smsManager = SmsManager.getDefault();

        //---send the SMS, in as many parts as its length needs; each part reports to the same
        // intents, and the receiver above records the first report---
        ArrayList<String> parts = smsManager.divideMessage(msg);
        // The two intent lists must have as many entries as there are parts, and nCopies repeats
        // the single PendingIntent to match. A text split into 3 parts gets 3 copies of each.
        smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
                new ArrayList<>(Collections.nCopies(parts.size(), sentPI)),
                new ArrayList<>(Collections.nCopies(parts.size(), deliveredPI)));
    }

    /**
     * Abbreviates the default zone's long display name by taking the first letter of each
     * space-separated word. "Central European Standard Time" becomes "CEST", and an empty name
     * yields an empty string.
     */
    private String getTimezone(){
        String tzDisplayName = TimeZone.getDefault().getDisplayName();
        String abbr = "";
        if (tzDisplayName != null && tzDisplayName.length() > 0) {
            String[] chunks = tzDisplayName.split(" ");
            for (int i = 0; i < chunks.length; i++) {
                abbr += chunks[i].charAt(0);
            }
        }
        return abbr;
    }

    /**
     * Records one outgoing entry (received false) stamped with the excursion timeStamp, not the
     * time of saving. Success is true only when error equals "SMS sent".
     */
    private void saveSend(String error, long timeStamp, String message){
        NotificationDB notificationDB = new NotificationDB();
        notificationDB.setCreateAt(timeStamp);
        notificationDB.setReceived(false);
        // This success text is kept only on the "SMS sent" path; both failure branches replace it.
        notificationDB.setMessage(message+". Send SMS to driver successfully!!");
        if(error.equals("SMS sent")){
            notificationDB.setSuccess(true);
        }
        else if(error.equals("Invalid Number")){
            notificationDB.setMessage(message+". Failed to send SMS. Invalid Mobile number : "+phoneNumber);
            notificationDB.setSuccess(false);
        }
        else {
            // Covers the SmsManager error texts set by the receiver, so the saved message ends
            // with the reason, such as Radio off.
            notificationDB.setMessage(message+". Failed to send SMS beacuse "+error);
            notificationDB.setSuccess(false);
        }
        notificationDB.save();
    }
}
