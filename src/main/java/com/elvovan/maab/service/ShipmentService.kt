/*
 * Runs a short-lived foreground service that makes one shipment-start API call and reports the
 * result through a listener held in the companion object. onStartCommand shows the notification,
 * then proceedShipment reads the stored access token on an IO coroutine and passes it to
 * startShipment. A 403 response sends control to refreshToken, whose new token comes back through
 * proceedShipment; that call saves the token and retries with the refreshed flag set. Every final
 * branch reports through updateProgress and then calls stopSelf, and results are delivered only if
 * a listener was bound through bindListener.
 */
package com.elvovan.maab.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.google.gson.JsonObject
import com.elvovan.maab.R
import com.elvovan.maab.db.shipment.ShipmentDBHelper
import com.elvovan.maab.listeners.ShipmentRefreshListener
import com.elvovan.maab.model.RefreshTokenRequest
import com.elvovan.maab.model.ShipmentDataReceived
import com.elvovan.maab.retrofitservices.ApiClient
import com.elvovan.maab.retrofitservices.ErrorHandler
import com.elvovan.maab.retrofitservices.RetrofitApiInterface
import com.elvovan.maab.util.Logs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends a shipment-start request using an access token. On HTTP 403 it refreshes the token once
 * and retries. Results go to the static listener.
 */
class ShipmentService : Service() {
    /**
     * Set in onCreate, which runs before any onStartCommand; the nullable type is why each use
     * goes through ?.
     */
    private var shipmentDBHelper: ShipmentDBHelper? = null

    override fun onCreate() {
        super.onCreate()
        shipmentDBHelper = ShipmentDBHelper(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logs.i("petnet_ship", "reached in service")
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created once, and later starts reuse it.
            if (manager.getNotificationChannel("shipment_service_channel") == null) {
                manager.createNotificationChannel(
                    NotificationChannel(
                        "shipment_service_channel",
                        "Shipment Service",
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
            }
            val notification: Notification = NotificationCompat.Builder(this, "shipment_service_channel")
                .setContentTitle("Shipment Service")
                .setContentText("Processing shipment...")
                .setSmallIcon(R.drawable.ic_notification)
                .build()
            // Below API 26 this block is skipped and the service runs without startForeground.
            startForeground(1, notification)
        }

        // A null intent means the system restarted the service. No work is done then: the service
        // stops itself and is not recreated again.
        if (intent != null) {
            proceedShipment()
            return START_STICKY
        } else {
            stopSelf()
            return START_NOT_STICKY
        }
    }

    /**
     * The empty default selects the stored-token path; a non-empty token comes only from
     * refreshToken.
     */
    private fun proceedShipment(token: String = "") {
        if (token.isNotEmpty()) {
            // Saving the token lets later starts use it, and passing refreshed=true makes a second
            // 403 end the flow instead of looping.
            shipmentDBHelper?.updateAccessToken(token)
            startShipment(token, true)
        } else {
            // No token given: fall back to the stored access token
            CoroutineScope(Dispatchers.IO).launch {
                // The database read runs on an IO thread, off the main thread.
                val accessToken = shipmentDBHelper?.getAccessToken()
                if (accessToken != null) {
                    startShipment(accessToken)
                } else {
                    updateProgress(false, "No shipment data found")
                    stopSelf()
                }
            }
        }
    }

    private fun startShipment(token: String, refreshed: Boolean = false) {
        val api =
            ApiClient.getClient(token, true).create(RetrofitApiInterface::class.java)
        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callbacks on
        // the main thread.
        api.shipmentStart().enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful) {
                    updateProgress(true, "Shipment start successfully!!")
                    stopSelf()
                } else {
                    // 403 is treated as an expired token, refreshed once. Other failures, and a 403
                    // with the refreshed token, are reported without retrying.
                    if (response.code() == 403 && !refreshed) {
                        // Trace: the stored token gets a 403, so refreshToken fetches a new token,
                        // which goes through proceedShipment to startShipment(new, true). A second
                        // 403 then falls to the else branch and is reported.
                        refreshToken(token)
                    } else {
                        val errorMessage =
                            ErrorHandler.parseErrorMessage(response, this@ShipmentService).message()
                        updateProgress(false, errorMessage)
                        stopSelf()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                // Network or parsing failure. The listener is told and the service stops.
                updateProgress(false, "Something went wrong!!")
                stopSelf()
            }
        })
    }

    private fun refreshToken(token: String) {
        val api = ApiClient.getClient(token, true).create(RetrofitApiInterface::class.java)
        // The old token both authenticates the client and travels in the request body.
        api.refreshToken(RefreshTokenRequest(token))
            .enqueue(object : Callback<ShipmentDataReceived> {
                override fun onResponse(
                    call: Call<ShipmentDataReceived>,
                    response: Response<ShipmentDataReceived>
                ) {
                    // The body is checked for null first, so the !! that follows cannot throw.
                    if (response.isSuccessful && response.body() != null)
                        proceedShipment(response.body()!!.data.accessToken)
                    else {
                        val errorMessage =
                            ErrorHandler.parseErrorMessage(response, this@ShipmentService).message()
                        updateProgress(false, errorMessage)
                        stopSelf()
                    }
                }

                override fun onFailure(call: Call<ShipmentDataReceived>, t: Throwable) {
                    updateProgress(false, "Something went wrong!!")
                    stopSelf()
                }
            })
    }

    private fun updateProgress(isSuccess: Boolean, message: String) {
        // With no listener bound, the result is silently dropped.
        mListener?.refreshListener(isSuccess, message)

    }

    override fun onDestroy() {
        super.onDestroy()
        Logs.i("petnet_ship", "service distroyed")

    }

    companion object {
        /**
         * Static, so it outlives each service instance; bindListener(null) clears it.
         */
        var mListener: ShipmentRefreshListener? = null
        @JvmStatic
        fun bindListener(listener: ShipmentRefreshListener?) {
            mListener = listener
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
