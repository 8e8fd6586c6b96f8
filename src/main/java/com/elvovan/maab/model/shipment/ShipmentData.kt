/*
 * Holds one shipment's state as a mutable data class; every property has a default, so an empty
 * instance can be built and filled field by field.
 */
package com.elvovan.maab.model.shipment

data class ShipmentData(
    var shipmentName: String = "",
    var dbKey: String = "",
    var facilityUUID: String = "",
    var accountUUID: String = "",
    var shipmentUUID: String = "",
    var beeName: String = "",
    var deviceImei: String = "",
    var scheduledDepartureOrigin: Int = 0,
    var driverName: String = "",
    var waypointName: String = "",
    var accessToken: String = "",
    var isShipmentDone: Boolean = false,
    var driverData: DriverData = DriverData(),
    var waypoints: ArrayList<Waypoint> = arrayListOf()
)
