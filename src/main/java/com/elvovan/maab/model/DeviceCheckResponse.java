package com.elvovan.maab.model;

import com.google.gson.annotations.SerializedName;

/**
 * Portal reply to checkDevice / verifyFCM / refreshFCMToken: a message ("available" for a new
 * number) and the device already on record, with snake_case JSON names.
 */
public class DeviceCheckResponse {

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Data data;

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("imei")
        private String imei;

        @SerializedName("mobile_number")
        private String mobileNumber;

        @SerializedName("bee_name")
        private String beeName;

        @SerializedName("bee_number")
        private String beeNumber;

        public String getImei() {
            return imei;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getBeeName() {
            return beeName;
        }

        public String getBeeNumber() {
            return beeNumber;
        }
    }
}
