/*
 * Reads incoming SMS parts and, for each whose sender contains "roambe" in any case, extracts a
 * six-character code and passes it to the listener set through bindListener. The listener lives in
 * a static field, so it must be bound before a message arrives and stays until replaced.
 */
package com.elvovan.maab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.elvovan.maab.listeners.SmsListener;

public class MessageReceiver extends BroadcastReceiver {

    private static final String TAG = "Received_sms";
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "Received SMS: " + "Reach");
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }

        try{
            // "pdus" holds one raw byte array per message part; any failure while parsing or in
            // the listener is caught and logged below.
            Object[] pdus = (Object[])data.get("pdus");
            for (Object pdu : pdus) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);

                String sender = smsMessage.getDisplayOriginatingAddress();
                String messageBody = smsMessage.getDisplayMessageBody();

                Log.e(TAG, "Received SMS: " + messageBody + ", Sender: " + sender);
                if(sender.toLowerCase().contains("ROAMBE".toLowerCase())){
                    String otp = getVerificationCode(messageBody);
                    // A message from the sender without the marker carries no code; the next part
                    // is still read.
                    if (otp == null) continue;
                    Log.e(TAG, "OTP received: " + otp +" :: "+otp.length());
                    mListener.messageReceived(otp);
                }else{
                    Log.e(TAG, "SMS is not for our app!");
                    return;
                }
            }
        }catch(Exception e){
            Log.e(TAG, "Exception: " +e.getMessage());
        }
    }

    /**
     * Returns the six characters just before the marker: for "123456 Decklar: Your code is", the
     * marker starts at index 6 and the result is "123456". Returns null when the marker is absent.
     */
    private String getVerificationCode(String message) {
        int index = message.indexOf(" Decklar: Your code is");
        Log.i(TAG, index+ " Index");
        return index != -1 ? message.substring(index - 6,index) : null;
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

}
