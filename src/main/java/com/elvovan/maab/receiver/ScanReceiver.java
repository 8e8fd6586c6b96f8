/*
 * Receives batches of BLE scan results in an intent extra and forwards each to the static
 * listener; with no listener bound, it asks the settings to start the alarm service instead, once
 * per result.
 */
package com.elvovan.maab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvovan.maab.TheApplication;
import com.elvovan.maab.listeners.ScanListener;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class ScanReceiver extends BroadcastReceiver {
    public static ScanListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        final List<ScanResult> results = intent.getParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT");
        // A broadcast without the results extra is ignored.
        if (results == null) {
            return;
        }
        for (ScanResult result : results) {
            if (mListener == null) {
                TheApplication.getSettings().startAlarmService();
            } else
                mListener.onResultReceive(result);
        }
    }

    public static void bindListener(ScanListener listener) {
        mListener = listener;
    }
}
