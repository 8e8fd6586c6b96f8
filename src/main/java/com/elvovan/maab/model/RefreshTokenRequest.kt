package com.elvovan.maab.model

/**
 * Request body for the shipment token refresh; sent as {"token": ...}.
 */
data class RefreshTokenRequest(val token: String)
