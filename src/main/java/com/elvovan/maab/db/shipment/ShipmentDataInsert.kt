/*
 * Writes a whole shipment through the helper's database DAOs, one insert at a time: first the
 * shipment row, then its driver data, then each waypoint's row, status and cases.
 */
package com.elvovan.maab.db.shipment

import android.util.Log

import com.elvovan.maab.model.shipment.ShipmentData

import kotlinx.coroutines.coroutineScope

/**
 * The Int result is whatever the final Log.d call returns, since coroutineScope yields the block's
 * last expression.
 */
suspend fun ShipmentDBHelper.insertData(shipmentData: ShipmentData): Int = coroutineScope {
    Log.d(TAG, "Inserting new data...")
    database.shipmentDataDao().insertShipmentData(shipmentData)
    database.driverDataDao().insertDriverData(shipmentData.driverData)
    shipmentData.waypoints.forEach {waypoint ->
        database.waypointDao().insertWaypoint(waypoint)
        database.waypointStatusDao().insertWaypointStatus(waypoint.status)
        waypoint.cases.forEach {caseItem ->
            database.casesDao().insertCases(caseItem)
        }
    }
    Log.d(TAG, "New data inserted.")
}
