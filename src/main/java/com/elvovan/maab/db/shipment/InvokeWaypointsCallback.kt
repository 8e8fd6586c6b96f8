/*
 * Hands the waypoint list to the callback unchanged; private, so callable only within this file.
 */
package com.elvovan.maab.db.shipment

import com.elvovan.maab.model.shipment.Waypoint

private fun invokeWaypointsCallback(
    callback: (ArrayList<Waypoint>) -> Unit,
    waypointList: ArrayList<Waypoint>
) {
    callback(waypointList)
}
