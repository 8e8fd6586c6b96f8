/*
 * Suspends to look up the scan count for the name, then passes it to the callback.
 */
package com.elvovan.maab.db.shipment

internal suspend fun fetchScanCount(
    callback: (Int) -> Unit,
    helper: ShipmentDBHelper,
    name: String
) {
    val scanCount = helper.getScanCount(name)
    callback(scanCount)
}
