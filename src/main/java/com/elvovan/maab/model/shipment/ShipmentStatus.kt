/*
 * Shipment state names as string constants, with KEY holding "shipment_status".
 */
package com.elvovan.maab.model.shipment

object ShipmentStatus {
    const val KEY = "shipment_status"

    const val NOT_STARTED = "NOT_STARTED"
    const val STARTED = "STARTED"
    const val COMPLETED = "COMPLETED"
    const val CANCELLED = "CANCELLED"
    const val TERMINATED = "TERMINATED"
}
