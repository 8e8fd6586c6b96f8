/*
 * Loads a waypoint by name with its status filled in, then passes it, possibly null, to the
 * callback.
 */
package com.elvovan.maab.db.shipment

import com.elvovan.maab.model.shipment.Waypoint

internal suspend fun fetchWaypoint(
    callback: (Waypoint?) -> Unit,
    helper: ShipmentDBHelper,
    name: String
) {
    val waypoint = getWaypoint(helper, name)
    callback(waypoint)
}
