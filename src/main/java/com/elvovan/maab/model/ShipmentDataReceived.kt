package com.elvovan.maab.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of the shipment token refresh: {"data": {"access_token": ...}}.
 */
data class ShipmentDataReceived(
    @SerializedName("data") val data: Data
) {
    data class Data(
        @SerializedName("access_token") val accessToken: String
    )
}
