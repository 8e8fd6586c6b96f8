package com.elvovan.beacon.libs;

import android.bluetooth.BluetoothAdapter;
import java.lang.reflect.Method;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/** Builds scanner results from raw advertisement bytes, as the BLE stack hands them to the app. */
public final class ScanResults {
  private ScanResults() {}

  public static ScanResult of(String mac, String advertisementHex, int rssi) throws Exception {
    byte[] bytes = new byte[advertisementHex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(advertisementHex.substring(2 * i, 2 * i + 2), 16);
    }
    Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
    parse.setAccessible(true);
    return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
        (ScanRecord) parse.invoke(null, (Object) bytes), rssi, System.nanoTime());
  }

  /** Flags, then manufacturer data with the scan code 5242 at byte 11 and the type at byte 15. */
  public static String sensor(String typeAndData) {
    StringBuilder hex = new StringBuilder("0201061bff5900aabbccdd52420000").append(typeAndData);
    while (hex.length() < 62) hex.append('0');
    return hex.toString();
  }
}
