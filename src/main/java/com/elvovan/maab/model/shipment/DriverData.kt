/*
 * Mutable driver record with driver and device names, both defaulting empty.
 */
package com.elvovan.maab.model.shipment

data class DriverData(
    var driverName: String = "",
    var deviceName: String = ""
)
