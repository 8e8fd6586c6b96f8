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

public final class MaabSettings$$ExternalSyntheticApiModelOutline0 {
    /**
     * The last argument is the foreground service type, passed to the three-argument
     * startForeground that exists from API 29.
     */
    public static void startForeground(BeeAlarmManagerService beeAlarmManagerService, int id, Notification notification, int foregroundServiceType) {
        beeAlarmManagerService.startForeground(id, notification, foregroundServiceType);
    }

    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void startForeground(LocationFetchServices locationFetchServices, int id, Notification notification, int foregroundServiceType) {
        locationFetchServices.startForeground(id, notification, foregroundServiceType);
    }

    /**
     * Builder taking the key alias and a purpose bit mask, available from API 23.
     */
    public static KeyGenParameterSpec.Builder newKeyGenParameterSpecBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    public static int getColor(DashboardActivity dashboardActivity, int id) {
        return dashboardActivity.getColor(id);
    }

    public static Object getSystemService(LocationCoreService locationCoreService, Class serviceClass) {
        return locationCoreService.getSystemService(serviceClass);
    }

    public static Object getSystemService(LocationFetchServices locationFetchServices, Class serviceClass) {
        return locationFetchServices.getSystemService(serviceClass);
    }

    /**
     * startForegroundService exists from API 26 and returns the ComponentName of the started
     * service.
     */
    public static ComponentName startForegroundService(DashboardActivity dashboardActivity, Intent intent) {
        return dashboardActivity.startForegroundService(intent);
    }

    public MaabSettings$$ExternalSyntheticApiModelOutline0() {
    }
}
