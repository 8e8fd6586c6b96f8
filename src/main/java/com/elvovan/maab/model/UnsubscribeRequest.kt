/*
 * Request body pairing a mobile number with the device IMEI for unsubscribing.
 */
package com.elvovan.maab.model

data class UnsubscribeRequest(
    val mobile_number: String,
    val imei: String
)
