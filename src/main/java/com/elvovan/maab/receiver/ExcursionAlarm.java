/*
 * On any broadcast, shows a "Shipment Start" toast and marks the shipment as running in the
 * application's shared settings; the intent's content is never read.
 */
package com.elvovan.maab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvovan.maab.TheApplication;

public class ExcursionAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TheApplication.getSettings().showToast("Shipment Start");
        TheApplication.getSettings().setIsShipmentRunning(true);
        Log.i("exc_alrm", "In Broadcast receiver");
    }
}
