/*
 * Holds one shipment stop with its beacon, position and cases, plus a nested status whose
 * timestamps decide entry and exit, with zero meaning unset.
 */
package com.elvovan.maab.model.shipment

import java.io.Serializable
import java.util.ArrayList

/**
 * Waypoint or Stop Model class
 * */
data class Waypoint(

    var waypointId: String = "",
    var waypointName: String = "",
    var beaconName: String = "",
    var beaconImei: String = "",
    var beaconLocation: String = "",
    var deliveryInstruction: String = "",
    var serviceTimeMinutes: Int = 0,
    var stopNo: Int = 0,
    var lat: String = "",
    var lng: String = "",
    var arrival: Long = 0L,
    var dept: Long = 0L,
    var caseIds: String = "",
    var cases: ArrayList<Cases> = arrayListOf(),
    var status: WaypointStatus = WaypointStatus()
) : Serializable {

    /**
     * A stop with a report time counts as exited even when no exit time is set.
     */
    fun isExited(): Boolean {
        return (status.exitTime != 0L) || (status.reportedOn != 0L)
    }

    val hasEntered: Boolean
        get() = status.entryTime != 0L
}
