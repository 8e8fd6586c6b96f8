/*
 * Response body that carries the server's JSON "message" field as text.
 */
package com.elvovan.maab.model

import com.google.gson.annotations.SerializedName

data class UnsubscribeResponse(
    @SerializedName("message") val message : String,
)
