/*
 * Gets the device's Firebase messaging token, saves it in settings, and asks the server to verify
 * it together with the device IMEI. If verification fails, it registers the token again using the
 * user's access token. Calling checkToken starts this chain, and a failed token fetch is retried
 * by calling checkToken again. Every path that ends the chain calls onTokenRefreshed, so callers
 * get the same signal whether it succeeded or not. Errors go to the logger rather than to the
 * screen.
 */
package com.elvovan.maab.fcm

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.elvovan.maab.MaabSettings
import com.elvovan.maab.R
import com.elvovan.maab.model.DeviceCheckResponse
import com.elvovan.maab.model.VerifyDeviceRequest
import com.elvovan.maab.retrofitservices.ApiClient
import com.elvovan.maab.retrofitservices.ErrorHandler
import com.elvovan.maab.retrofitservices.RetrofitApiInterface
import com.elvovan.maab.util.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FCMTokenRefresh(private val activity: Activity, private val listener: FCMTokenRefreshListener?) {
    private val settings: MaabSettings by lazy { MaabSettings(activity) }
    /**
     * Counts failed token fetches; nothing resets it, so one instance gets at most maxRetry
     * retries in its lifetime.
     */
    private var currentRetry = 0
    private val maxRetry = 3

    fun checkToken() {
        val token: Task<String> = FirebaseMessaging.getInstance().token
        token.addOnSuccessListener { s: String ->
            settings.fcmToken = s
            Log.d(TAG, "Latest Token received");
            verifyFcm()
        }.addOnFailureListener { e ->
            Log.w(TAG, "Fetching FCM registration token failed", e);
            // With maxRetry at 3 this allows the first fetch plus three retries, four attempts in
            // all, before giving up.
            if(currentRetry < maxRetry) {
                currentRetry++
                Log.d(TAG, "Re-Trying Token Fetch: Attempt $currentRetry")
                checkToken()
            } else {
                Log.d(TAG, "Token fetch retry attempts exhausted.")
                // The listener is still notified when retries run out, so the caller is not left
                // waiting for a token that never comes.
                listener?.onTokenRefreshed()
            }
        }
    }

    //True -> OK false -> Refresh
    private fun verifyFcm() {
        // Verification uses a client built without an access token, unlike the refresh call, which
        // passes one.
        val rai = ApiClient.getClient().create(RetrofitApiInterface::class.java)
        val request = VerifyDeviceRequest()
        request.fcm_token = settings.fcmToken
        request.imei = settings.deviceImei

        rai.verifyFCM(request).enqueue(object : Callback<DeviceCheckResponse> {
            override fun onResponse(call: Call<DeviceCheckResponse>, response: Response<DeviceCheckResponse>) {
                Log.i("verify_device", response.toString())
                // Only the HTTP status decides the outcome; the body is not read, and any
                // non-success status leads to re-registration.
                if(response.isSuccessful) {
                    //true
                    Log.i("verify_device", response.message())
                    listener?.onTokenRefreshed()
                } else {
                    //false
                    refreshFCMToken()
                }
            }

            override fun onFailure(call: Call<DeviceCheckResponse>, e: Throwable) {
                Log.e("verify_device", "Error verifying FCM token: " + e.message)
                // A network or parsing failure is treated like a rejected token and also falls
                // through to re-registration.
                refreshFCMToken()
            }
        })
    }

    private fun refreshFCMToken() {
        val fcmToken: String = settings.fcmToken
        val imei: String = settings.deviceImei
        // An empty stored token cannot be registered, so this path only reports the error and ends
        // the chain.
        if(fcmToken.isNotEmpty()) {
            val accessToken = settings.getAccessToken()
            val rai = ApiClient.getClient(accessToken, false).create(RetrofitApiInterface::class.java)
            val request = VerifyDeviceRequest()
            request.fcm_token = fcmToken
            request.imei = imei

            rai.refreshFCMToken(request).enqueue(object : Callback<DeviceCheckResponse?> {
                override fun onResponse(call: Call<DeviceCheckResponse?>, response: Response<DeviceCheckResponse?>) {
                    // Success here needs both a success status and a non-null body; a success
                    // status with an empty body is reported as an error.
                    if(response.isSuccessful && response.body() != null) {
                        Log.d(TAG, "Successfully refreshed token")
                    } else {
                        val errorResponse = ErrorHandler.parseErrorMessage(response, activity)
                        showErrorSnackBar("Error getting FCM token: " + errorResponse.message())
                    }
                    // Called after both outcomes, so a failed refresh still ends the chain.
                    listener?.onTokenRefreshed()
                }

                override fun onFailure(call: Call<DeviceCheckResponse?>, e: Throwable) {
                    showErrorSnackBar("Error getting FCM token: " + e.localizedMessage)
                    listener?.onTokenRefreshed()
                }
            })
        } else {
            showErrorSnackBar("Error: FCM Token is not generated yet")
            listener?.onTokenRefreshed()
        }
    }

    // Errors are only logged; no snackbar is shown
    fun showErrorSnackBar(errorMessage: String) {
        Logger.log("FCMTokenRefresh: $errorMessage")
    }

    /**
     * Signals that the fetch, verify and refresh chain has ended, with no indication of whether it
     * succeeded.
     */
    interface FCMTokenRefreshListener {
        fun onTokenRefreshed();
    }


    companion object {
        private const val TAG = "FCMTokenRefresh"


        /**
         * Builds a snackbar that stays until dismissed, with an icon action that runs checkToken
         * again.
         */
        private fun showSnackBar(refresh: FCMTokenRefresh, s: String) {
            val snackbar = Snackbar.make(refresh.activity.findViewById(android.R.id.content), s, Snackbar.LENGTH_INDEFINITE)
            val icon = ContextCompat.getDrawable(refresh.activity, R.drawable.ic_refresh)
            icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            // The single space is the text the ImageSpan covers, so the action shows the refresh
            // icon instead of a word.
            val spannableString = SpannableString(" ")
            if (icon != null) {
                spannableString.setSpan(ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            snackbar.setAction(spannableString) {
                refresh.checkToken()
            }
            snackbar.show()
        }
    }
}
