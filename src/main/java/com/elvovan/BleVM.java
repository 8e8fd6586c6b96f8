/*
 * Holds one reading for reporting: IMEI, trimmed address, id and RSSI, filled by BleData and read
 * by BleSendData.
 */
package com.elvovan;

public class BleVM {
    private String imei;
    private String bleAddress;
    /**
     * This is the key getUniqueList deduplicates on, and BleSendData writes it in both the S1 and
     * SN layouts.
     */
    private String bleId;
    private int rssi;

    public String getBleAddress() {
        return bleAddress;
    }

    public String getBleId() {
        return bleId;
    }

    public String getImei() {
        return imei;
    }

    public int getRssi() {
        return rssi;
    }

    public void setBleAddress(String bleAddress) {
        this.bleAddress = bleAddress;
    }

    public void setBleId(String bleId) {
        this.bleId = bleId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
