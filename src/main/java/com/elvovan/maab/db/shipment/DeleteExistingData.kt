/*
 * Clears the shipment payload, shipment data, driver, waypoint, waypoint status and case tables in
 * turn through their DAOs, logging before and after.
 */
package com.elvovan.maab.db.shipment

import android.util.Log

suspend fun deleteExistingData(helper: ShipmentDBHelper): Int {
    Log.d(helper.TAG, "Deleting existing data...")
    val database = helper.getDatabase()
    database.shipmentPayloadDao().deleteAllShipmentPayloads()
    database.shipmentDataDao().deleteAllShipmentData()
    database.driverDataDao().deleteAllDriverData()
    database.waypointDao().deleteAllWaypoints()
    database.waypointStatusDao().deleteAllWaypointStatus()
    database.casesDao().deleteAllCases()
    // The returned Int is the Log.d result, not a count of deleted rows.
    return Log.d(helper.TAG, "Existing data deleted.")
}
