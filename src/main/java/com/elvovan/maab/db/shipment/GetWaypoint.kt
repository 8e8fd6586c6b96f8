package com.elvovan.maab.db.shipment

import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.model.shipment.WaypointStatus

/**
 * Returns null when no waypoint matches the name; otherwise the returned waypoint always has a
 * non-null status.
 */
internal suspend fun getWaypoint(
    helper: ShipmentDBHelper,
    name: String
): Waypoint? {
    val waypoint = helper.database.waypointDao().getWaypoint(name)
    // The status is only looked up for an existing waypoint and falls back to a default one
    waypoint?.status = helper.database.waypointStatusDao().getWaypointStatus(name) ?: WaypointStatus()
    return waypoint
}

/**
 * Returns null when no waypoint matches the IMEI; otherwise status is always filled, never left
 * from the DAO row.
 */
suspend fun getWaypointByImei(helper: ShipmentDBHelper, imei: String): Waypoint? {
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
