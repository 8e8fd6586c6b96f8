/*
 * Binds RemoteService through the application context and reads the IMEI through the ShowIDImpl
 * interface. Robolectric is told to hand out the binder the service's onBind returns, and
 * bindService delivers that binder to the connection once the main looper idles. The call is then
 * sent through a separate Binder whose onTransact forwards each raw transaction to the bound one.
 */
package com.elvovan.maab.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.elvovan.maab.ShowIDImpl;
import com.elvovan.maab.TheApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J27: another app binds RemoteService and reads the IMEI through the ShowIDImpl interface. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

  @Test
  public void anotherAppReadsTheImeiOverBinder() throws Exception {
    TheApplication.getSettings().setDeviceImei("356938035643809");
    Application app = RuntimeEnvironment.getApplication();
    Intent bind = new Intent().setComponent(new ComponentName("com.elvovan.maab", RemoteService.class.getName()));
    // Registers the service's own binder as the one any bind to this component receives.
    shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
        Robolectric.buildService(RemoteService.class, bind).create().get().onBind(bind));

    // A one-element array lets the anonymous connection hand the binder back.
    IBinder[] bound = new IBinder[1];
    app.bindService(bind, new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        bound[0] = service;
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
      }
    }, Context.BIND_AUTO_CREATE);
    // The connection callback runs on the main looper, so bound[0] is set only after this idle.
    ShadowLooper.idleMainLooper();

    // In another process the binder is not the service's own object, so the client's ShowIDImpl
    // marshals the call as a transaction.
    IBinder remote = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return bound[0].transact(code, data, reply, flags);
      }
    };
    // Passes only if the IMEI set at the start survives the marshalled getID call.
    assertEquals("356938035643809", ShowIDImpl.Stub.asInterface(remote).getID());
  }
}
