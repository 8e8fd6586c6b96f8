/*
 * Constant key strings for the driver name and device name values.
 */
package com.elvovan.maab.model.shipment

object DriverDataKeys {
    const val DRIVER_NAME: String = "driver_name"
    const val DEVICE_NAME: String = "device_name"
}
