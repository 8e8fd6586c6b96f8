/*
 * Loads every stored waypoint and attaches its status, looked up by waypoint name, returning them
 * as a list.
 */
package com.elvovan.maab.db.shipment

import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.model.shipment.WaypointStatus

suspend fun getWaypoints(helper: ShipmentDBHelper): ArrayList<Waypoint> {
    val waypointList = ArrayList<Waypoint>()
    val waypoints = helper.getDatabase().waypointDao().getWaypoints()
    // A null DAO result yields an empty list.
    if (waypoints != null) {
        for (waypoint in waypoints) {
            val waypointStatus =
                helper.getDatabase().waypointStatusDao().getWaypointStatus(waypoint.waypointName)
            // A missing status becomes a default WaypointStatus, so status is never null.
            waypoint.status = waypointStatus ?: WaypointStatus()
            waypointList.add(waypoint)
        }
    }
    return waypointList
}
