package com.elvovan.maab.listeners;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Receives each BLE scan result that ScanReceiver gets from the scanner's PendingIntent.
 */
public interface ScanListener {
    void onResultReceive(ScanResult result);
}
