/*
 * Static helpers that each forward one call to a platform API on the object passed in: foreground
 * service start with a type, NotificationChannel and KeyGenParameterSpec.Builder construction,
 * color lookup, typed system-service lookup and foreground service start. Each does only that
 * call, so results and exceptions are the wrapped API's.
 */
package com.elvovan.maab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;
import android.security.keystore.KeyGenParameterSpec;

import com.elvovan.maab.activity.DashboardActivity;
import com.elvovan.maab.service.BeeAlarmManagerService;
import com.elvovan.maab.service.LocationCoreService;
import com.elvovan.maab.service.LocationFetchServices;

//D8$$SyntheticClass
public final /* synthetic */ class MaabSettings$$ExternalSyntheticApiModelOutline0 {
    /**
     * The last argument is the foreground service type, passed to the three-argument
     * startForeground that exists from API 29.
     */
    public static /* synthetic */ void startForeground(BeeAlarmManagerService beeAlarmManagerService, int i, Notification notification, int i2) {
        beeAlarmManagerService.startForeground(i, notification, i2);
    }

    public static /* synthetic */ NotificationChannel newNotificationChannel(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ void startForeground(LocationFetchServices locationFetchServices, int i, Notification notification, int i2) {
        locationFetchServices.startForeground(i, notification, i2);
    }

    /**
     * Builder taking the key alias and a purpose bit mask, available from API 23.
     */
    public static /* synthetic */ KeyGenParameterSpec.Builder newKeyGenParameterSpecBuilder(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }

    public static /* synthetic */ int getColor(DashboardActivity dashboardActivity, int i) {
        return dashboardActivity.getColor(i);
    }

    public static /* synthetic */ Object getSystemService(LocationCoreService locationCoreService, Class cls) {
        return locationCoreService.getSystemService(cls);
    }

    public static /* synthetic */ Object getSystemService(LocationFetchServices locationFetchServices, Class cls) {
        return locationFetchServices.getSystemService(cls);
    }

    /**
     * startForegroundService exists from API 26 and returns the ComponentName of the started
     * service.
     */
    public static /* synthetic */ ComponentName startForegroundService(DashboardActivity dashboardActivity, Intent intent) {
        return dashboardActivity.startForegroundService(intent);
    }

    public /* synthetic */ MaabSettings$$ExternalSyntheticApiModelOutline0() {
    }
}
