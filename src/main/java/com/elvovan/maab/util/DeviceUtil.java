package com.elvovan.maab.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.elvovan.maab.TheApplication;
import com.elvovan.maab.model.DeviceInfoStateVM;

/**
 * Reads the device part of a location packet: the registered IMEI, battery level, network operator
 * and phone type, and the SIM number and serial when the phone-state permission allows.
 */
public class DeviceUtil {

    public static DeviceInfoStateVM getDeviceInfo(Context context) {
        DeviceInfoStateVM deviceInfo = new DeviceInfoStateVM();

        // The packet id is the IMEI saved at registration, not one read from the phone.
        deviceInfo.userId.set(TheApplication.getSettings(context).getDeviceImei());
        deviceInfo.batteryPercentage.set(getBatteryPercentage(context));

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            deviceInfo.phoneType.set(telephonyManager.getPhoneType());

            // The operator is "MCC" + "MNC", e.g. "310260" gives MCC 310 and MNC 260; it is empty
            // without a registered network.
            String operator = telephonyManager.getNetworkOperator();
            if (operator != null && operator.length() > 3) {
                try {
                    deviceInfo.mcc.set(Integer.parseInt(operator.substring(0, 3)));
                    deviceInfo.mnc.set(Integer.parseInt(operator.substring(3)));
                } catch (NumberFormatException e) {
                    Logs.e("DeviceUtil", "Bad network operator: " + operator);
                }
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Newer Android releases refuse these to ordinary apps even with the permission
                // (the SIM serial from Android 10, the number without READ_PHONE_NUMBERS).
                try {
                    deviceInfo.line1PhoneNumber.set(telephonyManager.getLine1Number());
                } catch (SecurityException e) {
                    Logs.e("DeviceUtil", "Phone number not readable: " + e.getMessage());
                }
                try {
                    deviceInfo.iccId.set(telephonyManager.getSimSerialNumber());
                } catch (SecurityException e) {
                    Logs.e("DeviceUtil", "SIM serial not readable: " + e.getMessage());
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Battery level in percent from the sticky battery broadcast, e.g. level 45 of scale 50 gives
     * 90.0; null when the broadcast carries no level.
     */
    private static Float getBatteryPercentage(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return null;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return null;
        }
        return level * 100f / scale;
    }
}
