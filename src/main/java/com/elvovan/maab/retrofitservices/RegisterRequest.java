/*
 * Write-only request body: setters fill the six fields, and the JSON converter reads the fields
 * directly, since there are no getters.
 */
package com.elvovan.maab.retrofitservices;

/**
 * Request body of the device registration; field names are the JSON keys.
 */
public class RegisterRequest {
    /**
     * Unset fields stay null, and the default Gson behind GsonConverterFactory.create() omits null
     * fields, so a setter that is never called drops that key from the request.
     */
    private String bee_name;
    private String bee_number;
    private String fcm_token;
    private String mobile_number;
    private String imei;
    private String device_type;

    public void setBee_name(String bee_name) {
        this.bee_name = bee_name;
    }

    public void setBee_number(String bee_number) {
        this.bee_number = bee_number;
    }

    public void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
}
