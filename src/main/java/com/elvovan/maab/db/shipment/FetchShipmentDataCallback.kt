/*
 * Hands the given shipment data straight to the callback, unchanged.
 */
package com.elvovan.maab.db.shipment

import com.elvovan.maab.model.shipment.ShipmentData

internal fun runShipmentDataCallback(
    callback: (ShipmentData) -> Unit,
    shipmentData: ShipmentData
) {
    callback(shipmentData)
}
