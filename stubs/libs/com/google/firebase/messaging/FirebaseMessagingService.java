// Stand-in for com.google.firebase.messaging (Firebase Cloud Messaging; needs Google's push service, which this host lacks), written for this project: only the members the app calls.
// Base of the app's push-message service: messages arrive by a host calling onMessageReceived, as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Hook for subclasses: called with each message pushed to this device. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Hook for subclasses: called with the device's new push token. */
    public void onNewToken(String token) {
    }

    /** The service is started, never bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
