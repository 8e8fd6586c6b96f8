/*
 * Moves device details between a JSONObject and four observable fields the UI can bind to.
 * fromJson overwrites every field, and toJson builds a new object from the current values.
 */
package com.elvovan.maab.model;

import androidx.databinding.ObservableField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View model for the device details (name, email, phone, location) that MaabSettings stores as JSON.
 */
public class DeviceDetailsVM {

    public final ObservableField<String> name = new ObservableField<>();
    public final ObservableField<String> email = new ObservableField<>();
    public final ObservableField<String> phone = new ObservableField<>();
    public final ObservableField<String> location = new ObservableField<>();

    public DeviceDetailsVM() {
    }

    public void fromJson(JSONObject detailsJSON) {
        // optString returns an empty string for a missing key, so no field is null after fromJson,
        // even when the JSON lacks that key.
        name.set(detailsJSON.optString("name"));
        email.set(detailsJSON.optString("email"));
        phone.set(detailsJSON.optString("phone"));
        location.set(detailsJSON.optString("location"));
    }

    public JSONObject toJson() {
        JSONObject detailsJSON = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key, so a field that was never set is
            // left out of the JSON rather than written as null.
            detailsJSON.put("name", name.get());
            detailsJSON.put("email", email.get());
            detailsJSON.put("phone", phone.get());
            detailsJSON.put("location", location.get());
        } catch (JSONException e) {
            // Keys put before the exception remain, and the object is still returned.
            e.printStackTrace();
        }

        return detailsJSON;
    }
}
