package com.elvovan.maab.retrofitservices;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed portal call, {"message": "..."}; message() is null when the body had none.
 */
public class APIError {

    @SerializedName("message")
    private String message;

    public String message() {
        return message;
    }
}
