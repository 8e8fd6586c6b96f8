/*
 * Bound service that returns a new ShareIMEI binder for each bind request.
 */
package com.elvovan.maab.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class RemoteService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ShareIMEI();
    }

}
