/*
 * Receives SMS Retriever broadcasts and, only while RegisterActivity.isOtpReceived is true, clears
 * that flag and passes the first six-digit run in the message to the listener stored by
 * bindListener. The flag is a one-shot gate shared with the activity. The listener is static, so
 * bindListener has to run before a successful SMS arrives. Any exception raised while handling a
 * broadcast is caught and dropped.
 */
package com.elvovan.maab.excursionutility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.elvovan.maab.activity.RegisterActivity;
import com.elvovan.maab.listeners.SmsListener;
import com.elvovan.maab.util.Logs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance the system creates shares it; each bindListener call
     * replaces it.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {

                // Only handle the SMS while an OTP is awaited
                if(!RegisterActivity.isOtpReceived)
                    return;
                else
                    RegisterActivity.isOtpReceived = false;

                // The isOtpReceived flag is already cleared at this point, so this broadcast uses
                // up the wait even when the extras, status or message turn out to be unusable.
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Logs.e("rec_sms", "Extras bundle is null");
                    return;
                }


                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status == null) {
                    Logs.e("rec_sms", "Status is null");
                    return;
                }

                switch (status.getStatusCode()) {

                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        Logs.i("rec_sms", message + " >>> >>> "+extractDigits(message));

                        // The cleaned split is only tested for length; the code passed on is
                        // extracted from the whole original message.
                        String[] splittedMessage = message.replace("<#> Exampleco User", "").split("\n");
                        if (splittedMessage.length > 0) {
                            Logs.e("rec_sms", extractDigits(message));
                            // Pass the verification code to the listener
                            mListener.messageReceived(extractDigits(message));

                        }
                        break;

                    case CommonStatusCodes.TIMEOUT:
                        Logs.i("rec_sms", "time out receiver");
                        // Waiting for SMS timed out
                        break;
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Returns the first six consecutive digits, or an empty string when there are none. For "Code
     * 1234567" it returns "123456", because the pattern does not require the run to end there.
     */
    public static String extractDigits(final String in) {
        final Pattern p = Pattern.compile("(\\d{6})");
        final Matcher m = p.matcher(in);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    /**
     * Takes the six characters just before the marker text. When the marker starts at index 6,
     * substring(0, 6) returns the message's first six characters. Returns null when the marker is
     * absent.
     */
    private String getVerificationCode(String message) {
        String code = null;
        int index = message.indexOf(" Exampleco: Your code is");
        Logs.i("Received_sms", index + " Index");

        if (index != -1) {
            int start = index - 6;
            int end = index;
            code = message.substring(start, end);
            return code;
        }
        return code;
    }

    /**
     * Replaces the static listener that onReceive hands each extracted code to.
     */
    public static void bindListener(SmsListener listener){
        mListener = listener;
    }
}
