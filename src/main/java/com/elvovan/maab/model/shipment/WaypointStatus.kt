/*
 * Records a stop's progress; the timestamps default to 0L, which Waypoint reads as not yet
 * happened.
 */
package com.elvovan.maab.model.shipment

import java.io.Serializable

data class WaypointStatus(
    var waypointName: String = "",
    var reportedOn: Long = 0L,
    var entryTime: Long = 0L,
    var exitTime: Long = 0L,
    var scanCounts: Int = 0,
    var hasReached: Boolean = false
) : Serializable
