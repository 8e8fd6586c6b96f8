/*
 * Decodes one ScanResult into a BeaconDevice. The record becomes a colon-free hex string, a type
 * byte at hex 30 to 31 picks a BeaconType decoder, text searches pick the iBeacon or older-format
 * decoder otherwise, and the scan's radio and identity values are then stamped on the result. Null
 * comes back when no scan result was given or no branch yields a device.
 */
package com.elvovan.beacon.libs;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BeaconIdentifier {
    ScanResult scanResult;

    public BeaconIdentifier(ScanResult result) {
        this.scanResult = result;
    }

    /**
     * Records shorter than 32 hex characters throw StringIndexOutOfBoundsException before any
     * branch; BeaconFilter catches it per entry.
     */
    public BeaconDevice getBeaconDevice(String imei) throws Exception {

        if (scanResult == null) return null;
        ScanRecord scanRecord = this.scanResult.getScanRecord();
        String data = Utils.getString(scanRecord.getBytes()).replaceAll(":", "");

        String code = data.substring(22, 24); //Scan Code format
        String type = data.substring(30, 32); //Beacon Device types

        BeaconType beaconType = new BeaconType(data, Utils.getDeviceId(this.scanResult.getDevice().getAddress()));

        BeaconDevice beaconObject = null;
        // Types 00 to 08 go to extractData with the same value; anything else falls through to the
        // text searches below.
        if (type.equals("00")) {
            beaconObject = beaconType.extractData("00");
        } else if (type.equals("01")) {
            beaconObject = beaconType.extractData("01");
        } else if (type.equals("02")) {
            beaconObject = beaconType.extractData("02");
        } else if (type.equals("03")) {
            beaconObject = beaconType.extractData("03");
        } else if (type.equals("04")) {
            beaconObject = beaconType.extractData("04");
        } else if (type.equals("05")) {
            beaconObject = beaconType.extractData("05");
        } else if (type.equals("06")) {
            beaconObject = beaconType.extractData("06");
        } else if (type.equals("07")) {
            beaconObject = beaconType.extractData("07");
        } else if (type.equals("08")) {
            beaconObject = beaconType.extractData("08");
        } else if (data.toLowerCase().contains("4c00") || data.toLowerCase().contains("4c0002")) //iBeacon Device
        {
            beaconObject = beaconType.getIBeacon(this.scanResult);
        } else if (data.toLowerCase().contains(Constants.OLD_SCAN_CODE) && !data.toLowerCase().contains(Constants.NEW_SCAN_CODE)) //Black beacon scan code
        {
            beaconObject = beaconType.getBeaconBlack(scanResult);
        }

        if (beaconObject == null) return null;
        // Fields set here replace any the decoder set, such as id and RSSI.
        beaconObject.setRawData(data);
        beaconObject.setRssi(this.scanResult.getRssi());
        beaconObject.setmTimestampNanos(this.scanResult.getTimestampNanos());
        beaconObject.setmDevice(this.scanResult.getDevice());
        beaconObject.setRssi(this.scanResult.getRssi());
        beaconObject.setId(Utils.getDeviceId(this.scanResult.getDevice().getAddress()));
        beaconObject.setmDeviceName(scanRecord.getDeviceName());
        beaconObject.setmAdvertiseFlags(scanRecord.getAdvertiseFlags());
        beaconObject.setmTxPowerLevel(scanRecord.getTxPowerLevel());
        beaconObject.setBinaryData(Utils.getString(scanRecord.getBytes()));
        beaconObject.setScanCode(code);
        beaconObject.setBeaconType(type);

        return beaconObject;
    }
}
