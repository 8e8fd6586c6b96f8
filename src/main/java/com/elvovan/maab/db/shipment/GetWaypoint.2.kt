package com.elvovan.maab.db.shipment

import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.model.shipment.WaypointStatus

/**
 * Returns null when no waypoint matches the IMEI; otherwise status is always filled, never left
 * from the DAO row.
 */
suspend fun getWaypoint(helper: ShipmentDBHelper, imei: String): Waypoint? {
    val waypoint = helper.getDatabase().waypointDao().getWaypointByIMEI(imei)
    if (waypoint != null) {
        val waypointStatus =
            helper.getDatabase().waypointStatusDao().getWaypointStatus(waypoint.waypointName)
        // A missing status row becomes a default WaypointStatus, so callers never see a null
        // status.
        waypoint.status = waypointStatus ?: WaypointStatus()
    }
    return waypoint
}
