/*
 * Collects snake_case string keys under one object so each shipment field is written and read
 * under the same spelling.
 */
package com.elvovan.maab.model.shipment

object ShipmentDataKeys {
    const val SHIPMENT_NAME = "shipment_name"
    const val DB_KEY = "db_key"
    const val FACILITY_UUID = "facility_uuid"
    const val ACCOUNT_UUID = "account_uuid"
    const val SHIPMENT_UUID = "shipment_uuid"
    const val BEE_NAME = "bee_name"
    const val DEVICE_IMEI = "device_imei"
    const val SCHEDULED_DEPARTURE_ORIGIN = "scheduled_departure_origin"
    const val DRIVER_DATA = "driver_data"
    /**
     * Unlike its neighbours, this key matches no ShipmentData property.
     */
    const val CURRENT_EVENT = "current_event"
    const val WAYPOINT = "waypoint"
    const val ACCESS_TOKEN = "access_token"
    const val WAYPOINTS = "waypoints"
}
