package com.elvovan.maab.db.shipment

/**
 * Checks if a shipment is active asynchronously and invokes a provided callback function with the result.
 * This function should be called within an asynchronous context such as a coroutine, as it performs a
 * suspending operation to determine if a shipment is currently active.
 *
 * @param helper An instance of [ShipmentDBHelper] used to interact with the database.
 * @param callback A function to be invoked with the result of the check.
 *                 The callback receives a Boolean indicating whether the shipment is currently active or not.
 */
suspend fun reportActiveShipment(helper: ShipmentDBHelper, callback: ((Boolean) -> Unit)) {
    // The callback runs on whatever coroutine context the caller suspends in, after the count
    // query completes.
    callback.invoke(hasActiveShipmentGetCurrentEvent(helper))
}
