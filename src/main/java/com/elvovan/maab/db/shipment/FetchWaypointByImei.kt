/*
 * Finds a waypoint by IMEI with its status looked up by waypoint name, then passes it, possibly
 * null, to the callback.
 */
package com.elvovan.maab.db.shipment

import com.elvovan.maab.model.shipment.Waypoint

internal suspend fun fetchWaypointByImei(
    callback: (Waypoint?) -> Unit,
    helper: ShipmentDBHelper,
    imei: String
) {
    val waypoint = getWaypointByImei(helper, imei)
    callback(waypoint)
}
