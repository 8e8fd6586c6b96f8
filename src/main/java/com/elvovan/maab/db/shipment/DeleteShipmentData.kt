/*
 * Empties six shipment-related tables one after another, each through a suspending DAO call, then
 * returns the same database so the caller can keep using it.
 */
package com.elvovan.maab.db.shipment

internal suspend fun deleteShipmentData(helper: ShipmentDBHelper): ShipmentDatabase {
    val database = helper.database
    database.shipmentPayloadDao().deleteAllShipmentPayloads()
    database.shipmentDataDao().deleteAllShipmentData()
    database.driverDataDao().deleteAllDriverData()
    database.waypointDao().deleteAllWaypoints()
    database.waypointStatusDao().deleteAllWaypointStatus()
    database.casesDao().deleteAllCases()

    return database
}
