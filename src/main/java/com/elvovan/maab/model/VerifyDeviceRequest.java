/*
 * Plain holder for a device identifier and an FCM token, read and written through getters and
 * setters with no checks.
 */
package com.elvovan.maab.model;

public class VerifyDeviceRequest {
    private String imei;
    private String fcm_token;

    public String getFcm_token() {
        return fcm_token;
    }

    public String getImei() {
        return imei;
    }

    public void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
