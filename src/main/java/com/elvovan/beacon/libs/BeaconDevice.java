/*
 * Mutable record of one decoded beacon advertisement: identity (id, name, platform device), radio
 * values (RSSI, TX power, flags, timestamp), the scan record in two text forms, a payload to send,
 * and sensor readings. BeaconIdentifier and BeaconFilter fill it, BeaconSendData reads id,
 * sendData and RSSI to build messages, and toString prints every field for logging.
 */
package com.elvovan.beacon.libs;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.util.List;

public class BeaconDevice {
    private String imei;
    /**
     * Set from Utils.getDeviceId of the device address by both BeaconIdentifier and
     * getLocoBeaconDevice. BeaconSendData lowercases it, so it must be non-null before sending.
     */
    private String id;
    private String mDeviceName;
    // Left out of the Gson JSON the beacon lists travel in (scan_list, bleList): a platform object.
    private transient BluetoothDevice mDevice;
    /**
     * Payload written to messages, where getLocoBeaconDevice stores the trimmed hex.
     * BeaconSendData writes the text null for an unset value, since StringBuffer appends null as
     * that word.
     */
    private String sendData;
    /**
     * Scan record bytes as Utils.getString text with the colons removed; BeaconIdentifier reads
     * the scan code and type from fixed offsets in this form.
     */
    private String rawData;
    private int rssi;
    /**
     * Same text as rawData, but with the colons kept.
     */
    private String binaryData;
    /**
     * Two hex characters, 22 and 23 of rawData, which are the first half of the code BeaconFilter
     * screens on.
     */
    private String scanCode;
    private int mAdvertiseFlags;
    private String frameType;
    private String productModel;
    private float tempperature;
    private int batteryLevel;
    private int light;
    private float humidity;
    private String lock;
    private float distance;
    private int pressure;
    private int gas;
    /**
     * Copied from ScanResult.getTimestampNanos.
     */
    private long mTimestampNanos;
    /**
     * From ScanRecord.getTxPowerLevel, which gives Integer.MIN_VALUE when the record has no TX
     * power field.
     */
    private int mTxPowerLevel;
    /**
     * Hex characters 30 and 31 of rawData, stored even when the iBeacon or older-format branch
     * decoded the record.
     */
    private String beaconType;

    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    List<ParcelUuid> serviceUuids;

    /**
     * Includes mDevice although Gson skips it, so the log text carries the platform object's own
     * string form.
     */
    @Override
    public String toString() {
        return "BeaconDevice{" +
                "imei='" + imei + '\'' +
                ", id='" + id + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDevice=" + mDevice +
                ", sendData='" + sendData + '\'' +
                ", rawData='" + rawData + '\'' +
                ", rssi=" + rssi +
                ", binaryData='" + binaryData + '\'' +
                ", scanCode='" + scanCode + '\'' +
                ", mAdvertiseFlags=" + mAdvertiseFlags +
                ", frameType='" + frameType + '\'' +
                ", productModel='" + productModel + '\'' +
                ", tempperature=" + tempperature +
                ", batteryLevel=" + batteryLevel +
                ", light=" + light +
                ", humidity=" + humidity +
                ", lock='" + lock + '\'' +
                ", distance=" + distance +
                ", pressure=" + pressure +
                ", gas=" + gas +
                ", mTimestampNanos=" + mTimestampNanos +
                ", mTxPowerLevel=" + mTxPowerLevel +
                ", beaconType='" + beaconType + '\'' +
                ", serviceUuids=" + serviceUuids +
                '}';
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getBeaconType() {
        return beaconType;
    }

    public String getBinaryData() {
        return binaryData;
    }

    public float getDistance() {
        return distance;
    }

    public String getFrameType() {
        return frameType;
    }

    public int getGas() {
        return gas;
    }

    public float getHumidity() {
        return humidity;
    }

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public int getLight() {
        return light;
    }

    public String getLock() {
        return lock;
    }

    public int getPressure() {
        return pressure;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * Signal strength in dBm as the scan reported it; BeaconSendData writes it as the last field
     * for each device.
     */
    public int getRssi() {
        return rssi;
    }

    public String getScanCode() {
        return scanCode;
    }

    public String getSendData() {
        return sendData;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public float getTempperature() {
        return tempperature;
    }

    public int getmAdvertiseFlags() {
        return mAdvertiseFlags;
    }

    /**
     * Null on an instance rebuilt from JSON, since the transient field is not restored.
     */
    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    public long getmTimestampNanos() {
        return mTimestampNanos;
    }

    public int getmTxPowerLevel() {
        return mTxPowerLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBeaconType(String beaconType) {
        this.beaconType = beaconType;
    }

    public void setBinaryData(String binaryData) {
        this.binaryData = binaryData;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }

    public void setGas(int gas) {
        this.gas = gas;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    public void setSendData(String sendData) {
        this.sendData = sendData;
    }

    public void setServiceUuids(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    public void setTempperature(float tempperature) {
        this.tempperature = tempperature;
    }

    public void setmAdvertiseFlags(int mAdvertiseFlags) {
        this.mAdvertiseFlags = mAdvertiseFlags;
    }

    public void setmDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public void setmTimestampNanos(long mTimestampNanos) {
        this.mTimestampNanos = mTimestampNanos;
    }

    public void setmTxPowerLevel(int mTxPowerLevel) {
        this.mTxPowerLevel = mTxPowerLevel;
    }
}
