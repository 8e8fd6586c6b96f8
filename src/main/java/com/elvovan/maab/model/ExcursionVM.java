/*
 * Plain mutable holder for one excursion record. All four values are strings, set one at a time
 * through setters and null until set, and toString prints every one of them.
 */
package com.elvovan.maab.model;

/**
 * One sensor excursion of a beacon (type such as "TMP", value, gradient time); passed as Gson JSON to LocationExcursionService.
 */
public class ExcursionVM {
    /**
     * With no annotations, Gson uses these field names as the JSON keys, so renaming a field
     * changes the serialised payload.
     */
    private String imei;
    private String sensorValue;
    private String excursionType;
    private String gradientTime;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSensorValue() {
        return sensorValue;
    }

    public void setSensorValue(String sensorValue) {
        this.sensorValue = sensorValue;
    }

    public String getExcursionType() {
        return excursionType;
    }

    public void setExcursionType(String excursionType) {
        this.excursionType = excursionType;
    }

    public String getGradientTime() {
        return gradientTime;
    }

    public void setGradientTime(String gradientTime) {
        this.gradientTime = gradientTime;
    }

    @Override
    public String toString() {
        // A field that is still null prints as the text null inside the quotes.
        return "ExcursionVM{imei='" + imei + "', sensorValue='" + sensorValue
                + "', excursionType='" + excursionType + "', gradientTime='" + gradientTime + "'}";
    }
}
