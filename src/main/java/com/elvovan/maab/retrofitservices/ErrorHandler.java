package com.elvovan.maab.retrofitservices;

import android.app.Activity;
import android.content.Context;

import com.elvovan.maab.util.CommonDialogUtility;
import com.elvovan.maab.util.Logs;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Turns a failed Retrofit response into an APIError (the error body's "message"), and shows
 * server and network errors in a dialog on the registration screen.
 */
public class ErrorHandler {

    /**
     * Parses the error body only. A missing, empty or non-JSON body gives an APIError whose
     * message() is null.
     */
    public static APIError parseErrorMessage(Response<?> response, Context context) {
        APIError error = null;
        try (ResponseBody errorBody = response.errorBody()) {
            if (errorBody != null) {
                error = new Gson().fromJson(errorBody.charStream(), APIError.class);
            }
        } catch (JsonParseException e) {
            // Not a JSON object (e.g. an HTML error page): no message.
            Logs.e("api_error", e.toString());
        }
        return error != null ? error : new APIError();
    }

    /**
     * Parses the error body and shows its message in a dialog. When the body gives no message
     * nothing is shown, and the caller falls back to the HTTP reason phrase.
     */
    public static APIError parseError(Response<?> response, Activity activity) {
        APIError error = parseErrorMessage(response, activity);
        if (error.message() != null) {
            CommonDialogUtility.ShowDialog(activity, error.message());
        }
        return error;
    }

    /**
     * For a call that got no response at all: an IOException means the server could not be
     * reached; anything else is an unexpected failure.
     */
    public static void showError(Throwable t, Activity activity) {
        if (t instanceof IOException) {
            CommonDialogUtility.ShowDialog(activity, "Unable to reach the server, please check your internet connection.");
        } else {
            CommonDialogUtility.ShowDialog(activity, "Something went wrong!!");
        }
    }
}
