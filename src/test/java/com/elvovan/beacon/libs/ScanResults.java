package com.elvovan.beacon.libs;

import android.bluetooth.BluetoothAdapter;
import java.lang.reflect.Method;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/** Builds scanner results from raw advertisement bytes, as the BLE stack hands them to the app. */
public final class ScanResults {
  private ScanResults() {}

  private static byte[] bytes(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  public static ScanResult of(String mac, String advertisementHex, int rssi) throws Exception {
    Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
    parse.setAccessible(true);
    return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
        (ScanRecord) parse.invoke(null, (Object) bytes(advertisementHex)), rssi, System.nanoTime());
  }

  /** The same advertisement as the platform's scanner reports it (to the scanner library). */
  public static android.bluetooth.le.ScanResult platform(String mac, String advertisementHex, int rssi) {
    return new android.bluetooth.le.ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
        android.bluetooth.le.ScanRecord.parseFromBytes(bytes(advertisementHex)), rssi, System.nanoTime());
  }

  /** Flags, then manufacturer data with the scan code 5242 at byte 11 and the type at byte 15. */
  public static String sensor(String typeAndData) {
    StringBuilder hex = new StringBuilder("0201061bff5900aabbccdd52420000").append(typeAndData);
    while (hex.length() < 62) hex.append('0');
    return hex.toString();
  }
}
