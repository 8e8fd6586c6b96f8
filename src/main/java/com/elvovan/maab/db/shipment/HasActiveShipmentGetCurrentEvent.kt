package com.elvovan.maab.db.shipment

/**
 * Checks whether there is an active shipment in the shipment payload table.
 *
 * This function queries the `shipmentPayloadDao` to count the number of active shipments.
 * It is designed to be called from a coroutine since the underlying database query
 * runs on a suspending function.
 *
 * @param helper An instance of `ShipmentDBHelper` used to access the database and
 *               obtain the DAO.
 * @return `true` if there is at least one active shipment, `false` otherwise.
 */
suspend fun hasActiveShipmentGetCurrentEvent(helper: ShipmentDBHelper): Boolean {
    // Any count above zero counts as active, so two active rows still report true.
    val activeShipmentCount = helper.getDatabase().shipmentPayloadDao().isShipmentActive()
    // Zero or a negative count reports false.
    return activeShipmentCount > 0
}
