/*
 * Pairs Waypoint fields with snake_case key strings; caseIds and status have no key here.
 */
package com.elvovan.maab.model.shipment

/**
 * Waypoint keys
 * */
object WaypointKeys {

    const val WAYPOINT_ID = "waypoint_id"
    const val WAYPOINT_NAME = "waypoint_name"
    const val BEACON_NAME = "beacon_name"
    const val BEACON_IMEI = "beacon_imei"
    const val BEACON_LOCATION = "beacon_location"
    const val DEL_INST = "delivery_instruction"
    const val SERVICE_TIME_MINUTES = "service_time_minutes"
    const val STOP_NO = "stop_no"
    const val LAT = "lat"
    const val LNG = "lng"
    /**
     * The arrival and departure keys carry an actual_ prefix that the Waypoint fields arrival and
     * dept lack.
     */
    const val ARRIVAL = "actual_arrival"
    const val DEPT = "actual_departure"
    const val CASES = "cases"
}
