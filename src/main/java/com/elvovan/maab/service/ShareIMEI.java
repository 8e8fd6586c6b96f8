/*
 * A binder stub whose getID returns the device IMEI stored in the application's settings.
 */
package com.elvovan.maab.service;

import android.os.RemoteException;

import com.elvovan.maab.ShowIDImpl;
import com.elvovan.maab.TheApplication;

public class ShareIMEI extends ShowIDImpl.Stub {
    @Override
    public String getID() throws RemoteException {
        return TheApplication.getSettings().getDeviceImei();
    }
}
