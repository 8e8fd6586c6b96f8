/*
 * Holds a user's id and name as data-binding observables and converts them to and from a JSON
 * object keyed "_id" and "userName".
 */
package com.elvovan.maab.model;

import androidx.databinding.ObservableField;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVM {

    public final ObservableField<String> _id = new ObservableField<>();
    public final ObservableField<String> userName = new ObservableField<>();

    public UserVM() {
    }

    public UserVM(JSONObject userJSON) {
        this();
        fromJson(userJSON);
    }

    /**
     * optString yields an empty string rather than null for a missing key, so a partial object
     * leaves that field set to "".
     */
    public void fromJson(JSONObject userJSON) {
        _id.set(userJSON.optString("_id"));
        userName.set(userJSON.optString("userName"));
    }

    public JSONObject toJson() {
        JSONObject userJSON = new JSONObject();

        try {
            userJSON.put("_id", _id.get());
            userJSON.put("userName", userName.get());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userJSON;
    }

}
