package com.elvovan.maab.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvovan.maab.listeners.ConnectionListner;

/**
 * Receiver registered for CONNECTIVITY_ACTION by BeeAlarmManagerService; tells its bound listener
 * whether the device is connected after each network change.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private ConnectionListner listener;

    public void bindListener(ConnectionListner listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        Logs.i("network_state", "connected: " + isConnected);
        // The sticky broadcast can arrive at registration, before bindListener is called.
        if (listener != null) {
            listener.connectionReceived(isConnected);
        }
    }
}
