/*
 * When the broadcast action is the telephony secret-code action, opens SettingActivity; any other
 * action is only logged.
 */
package com.elvovan.maab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvovan.maab.activity.SettingActivity;

public class DiagnoserReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("check_broad", "Outside");
        String action = intent.getAction();
        if (("android.provider.Telephony.SECRET_CODE").equals(action)) {
            Log.i("check_broad", "Inside");
            Intent newIntent = new Intent(
                    Intent.ACTION_MAIN);
            newIntent.setClass(context, SettingActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        }
    }
}
