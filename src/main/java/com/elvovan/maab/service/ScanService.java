/*
 * Starts one BLE scan in onCreate and stops it in onDestroy, passing the same scanCallback
 * instance to both calls so the stop matches the running scan. Each result passes through the
 * callback: its address is logged, the prev/cur timestamps measure the gap since the previous
 * result, and BeaconIdentifier turns the raw result into a BeaconDevice or null. Recognised
 * devices are serialised with Gson and broadcast; any other device is only logged. The service is
 * started rather than bound, since onBind throws.
 */
package com.elvovan.maab.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.elvovan.beacon.libs.BeaconDevice;
import com.elvovan.beacon.libs.BeaconIdentifier;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Runs a continuous BLE scan from creation until destruction and rebroadcasts each recognised
 * beacon as JSON under the "action_search" action, to this app's own receivers only.
 */
public class ScanService extends Service {

    private ParcelUuid mUuid;
    /**
     * Wall-clock milliseconds of the previous and latest scan results; 0 means no result yet, so
     * the first result logs no gap.
     */
    long prev = 0;
    long cur = 0;
    public ScanService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void onCreate() {
        super.onCreate();
       // Scanning begins as soon as the service exists; no start intent or extra is read.
       startScanning();
    }

    public void startScanning(){
        mUuid = null;

        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // Low-latency mode, with hardware batching and filtering off, so each device arrives on
        // its own through onScanResult rather than in batches.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareFilteringIfSupported(false)
                .build();
        // No filters: every nearby device is reported
        final List<ScanFilter> filters = new ArrayList<>();

        Log.e("check_uuid", mUuid + " uuid in called");

        // The callback passed here must be the same object that stopScan later passes, or the scan
        // keeps running.
        scanner.startScan(filters, settings, scanCallback);

    }



    /**
     * As a field initialiser, this object exists before onCreate runs, so startScanning can always
     * pass it.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            Log.i("scn_resu_unoq", result.getDevice().getAddress() + " Scan Result");

            // Shifting cur into prev first means prev holds the last result's time and cur this
            // one's.
            prev = cur;
            cur = System.currentTimeMillis();
            if(prev != 0){
                // The gap is printed as relative text between the previous result and now, with
                // zero minimum resolution.
                Log.i("scn_lag", (DateUtils.getRelativeTimeSpanString(prev, System.currentTimeMillis(), 0).toString()));
            }

            BeaconIdentifier beaconIdentifier = new BeaconIdentifier(result);
            try {
                // A null device means the result was not recognised, and it is skipped without a
                // broadcast.
                BeaconDevice beaconDevice = beaconIdentifier.getBeaconDevice("");
                if(beaconDevice != null) {
                    Log.i("scan_id", beaconDevice.getId() + " >>> " + beaconDevice.getRssi());

                    Gson gson = new Gson();

                    String jsonData = gson.toJson(beaconDevice);

                    // Receivers in this app must listen for "action_search" and read the
                    // "Scan-device" string extra, which holds the Gson form of BeaconDevice.
                    Intent intent = new Intent("action_search");
                    intent.setPackage(getPackageName());
                    intent.putExtra("Scan-device", jsonData);
                    getApplicationContext().sendBroadcast(intent);
                }

            } catch (Exception e) {
                // A failure to identify or serialise drops only this result; scanning continues
                // for later ones.
                e.printStackTrace();
            }

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // With batching turned off above, this only logs how many results arrived.
            Log.i("bat_res", results.size() + " results");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e("scn_resu", errorCode + " Fail Code");
        }
    };

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stopping here ends the scan that onCreate started.
        stopScan();
    }

    private void stopScan(){
        // A fresh scanner reference is fetched, and the scan is matched by the callback object.
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
    }
}
