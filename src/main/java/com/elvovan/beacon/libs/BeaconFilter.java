/*
 * Screens BLE scan results by reading each record as a colon-free hex string. A result passes when
 * hex characters 22 to 25 equal the current scan code or the text contains the older code
 * anywhere, and passing results are decoded into BeaconDevice through BeaconIdentifier.
 * getLocoBeaconDevice screens by manufacturer data instead and keeps a trimmed payload. The
 * constructor used decides which field is set: getScanResult reads only the single result and the
 * list getters only the list, each giving null when its field is absent.
 */
package com.elvovan.beacon.libs;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BeaconFilter {
    List<ScanResult> scanResults;
    ScanResult scanResult;

    public BeaconFilter(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    public BeaconFilter(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public BeaconFilter() {
    }

    /**
     * Returns the stored result itself when it passes the screen, otherwise null.
     */
    public ScanResult getScanResult() {
        if (scanResult == null) return null;

        String data = Utils.getString(scanResult.getScanRecord().getBytes()).replaceAll(":", "");
        // A record shorter than 13 bytes has no scan code there and can match only the old one.
        String scanCode = data.length() >= 26 ? data.substring(22, 26) : "";
        // The four characters are compared as Utils.getString produced them, while the older code
        // is matched against lowercased text, so the new code constant must use the same letter
        // case as that output.
        if (scanCode.equals(Constants.ELVOVAN_SCAN_CODE) || data.toLowerCase().contains(Constants.OLD_SCAN_CODE)) {
            return scanResult;
        }
        return null;

    }

    /**
     * Any exception from decoding gives null, but a missing scan record throws here, before the
     * try.
     */
    public BeaconDevice getBeaconDevice(ScanResult result){
        String data = Utils.getString(result.getScanRecord().getBytes()).replaceAll(":", "");

        String scanCode = data.length() >= 26 ? data.substring(22, 26) : "";
        if (scanCode.equals(Constants.ELVOVAN_SCAN_CODE) || data.toLowerCase().contains(Constants.OLD_SCAN_CODE)) {
            BeaconIdentifier beaconIdentifier = new BeaconIdentifier(result);
            BeaconDevice beaconDevice = null;
            try {
                beaconDevice = beaconIdentifier.getBeaconDevice("");
            }catch (Exception e){
                e.printStackTrace();
            }
            return beaconDevice;
        }
        return null;
    }

    public BeaconDevice getLocoBeaconDevice(ScanResult result){
        ScanRecord scanRecord = result.getScanRecord();
        String data = Utils.getString(scanRecord.getBytes()).replaceAll(":", "");
        String manufacturer = result.getScanRecord().getManufacturerSpecificData() + "";


        Log.e("row_data", manufacturer + " : " + result.getDevice().getAddress());

        try {
            // Tests the printed form of the manufacturer data, so 18519 counts anywhere in that
            // text.
            if (manufacturer.contains("18519")) {
                Log.i("loco_device_raw", data);
                BeaconDevice beaconObject = new BeaconDevice();

                beaconObject.setRssi(result.getRssi());
                beaconObject.setmDevice(result.getDevice());
                // Uses the same id derivation as BeaconIdentifier, so both paths give one device
                // the same id.
                beaconObject.setId(Utils.getDeviceId(result.getDevice().getAddress()));
                beaconObject.setmDeviceName(scanRecord.getDeviceName());
                // Drops the first four bytes, then cuts the string after the first marker found,
                // checked in order 33, 73, 36, 106. Matches count only where they start on a byte
                // boundary.
                String s = data.substring(8);
                Log.i("loco_device_raw", s + " SubData");
                if (byteIndexOf(s, "33") >= 0) {
                    // Keeps the marker in the result: for s = "0a1b33ff", "33" is at 4, so s
                    // becomes "0a1b33".
                    int indexToStopAt = byteIndexOf(s, "33") + 2;
                    s = s.substring(0, indexToStopAt);
                } else if (byteIndexOf(s, "73") >= 0) {
                    int indexToStopAt = byteIndexOf(s, "73") + 2;
                    s = s.substring(0, indexToStopAt);
                } else if (byteIndexOf(s, "36") >= 0) {
                    int indexToStopAt = byteIndexOf(s, "36") + 2;
                    s = s.substring(0, indexToStopAt);
                }else if (byteIndexOf(s, "106") >= 0) {
                    // Three characters are kept for this marker, so the result has odd length.
                    int indexToStopAt = byteIndexOf(s, "106") + 3;
                    s = s.substring(0, indexToStopAt);
                }

                beaconObject.setSendData(s);
                return beaconObject;
            }
            else {
                Log.e("loco_device_raw","Not LOCO Device: " + result.getDevice().getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** First index of marker in hex that starts on a byte boundary (an even index), or -1. */
    private static int byteIndexOf(String hex, String marker) {
        // For "1330" and "33" the match at 1 is odd, so the search resumes at 2 and returns -1. In
        // Java -1 % 2 is -1, so the loop stops.
        int index = hex.indexOf(marker);
        while (index % 2 == 1) index = hex.indexOf(marker, index + 1);
        return index;
    }


    /**
     * Returns null when no list was given; an entry that throws is left out and the loop goes on.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> scanResultList = new ArrayList<>();

        if (scanResults == null) return null;

        // Keeps passing results undecoded and in order; unlike getBeaconList, nothing is parsed
        // beyond the screen.
        for (int i = 0; i < scanResults.size(); i++) {
            try {
                String data = Utils.getString(scanResults.get(i).getScanRecord().getBytes()).replaceAll(":", "");
                String scanCode = data.length() >= 26 ? data.substring(22, 26) : "";
                if (scanCode.equals(Constants.ELVOVAN_SCAN_CODE) || data.toLowerCase().contains(Constants.OLD_SCAN_CODE)) {
                    scanResultList.add(scanResults.get(i));
                }
            } catch (NullPointerException uc) {
                uc.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scanResultList;
    }

    /**
     * Screens each entry as above and decodes it with an empty imei. Entries that decode to null
     * or throw are skipped, and the order is kept. Returns null when no list was given.
     */
    public List<BeaconDevice> getBeaconList() {
        List<BeaconDevice> beaconList = new ArrayList<>();

        if (scanResults == null) return null;
        for (int i = 0; i < scanResults.size(); i++) {
            try {
                String data = Utils.getString(scanResults.get(i).getScanRecord().getBytes()).replaceAll(":", "");
                String scanCode = data.length() >= 26 ? data.substring(22, 26) : "";
                if (scanCode.equals(Constants.ELVOVAN_SCAN_CODE) || data.toLowerCase().contains(Constants.OLD_SCAN_CODE)) {

                    BeaconIdentifier beaconIdentifier = new BeaconIdentifier(scanResults.get(i));
                    BeaconDevice beaconDevice = beaconIdentifier.getBeaconDevice("");
                    if (beaconDevice != null)
                        beaconList.add(beaconDevice);
                }
            } catch (NullPointerException uc) {
                uc.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return beaconList;
    }
}
