package com.elvovan.maab.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import java.util.ArrayList;
import java.util.Collections;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * The platform's part in a BLE scan with a PendingIntent (the scanner library hands its own
 * PendingIntent to the platform from Android 8 on): Robolectric's scanner only records the scans
 * started, so this sends each advertisement heard that passes a scan's filters to that scan's
 * PendingIntent, one result per intent in the platform's extras, as the Bluetooth stack does
 * without a report delay.
 */
public final class BleScanner {
  private BleScanner() {}

  private static ShadowBluetoothLeScanner scanner() {
    return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
  }

  public static boolean scanning() {
    BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    return scanner != null && !shadowOf(scanner).getActiveScans().isEmpty();
  }

  public static void hear(ScanResult... results) throws PendingIntent.CanceledException {
    for (ShadowBluetoothLeScanner.ScanParams scan : scanner().getActiveScans()) {
      if (scan.pendingIntent() == null) continue;
      for (ScanResult result : results) {
        if (!matches(scan, result)) continue;
        scan.pendingIntent().send(RuntimeEnvironment.getApplication(), 0, new Intent()
            .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT,
                new ArrayList<>(Collections.singletonList(result))));
      }
    }
  }

  private static boolean matches(ShadowBluetoothLeScanner.ScanParams scan, ScanResult result) {
    if (scan.scanFilters() == null || scan.scanFilters().isEmpty()) return true;
    for (ScanFilter filter : scan.scanFilters()) {
      if (filter.matches(result)) return true;
    }
    return false;
  }
}
