/*
 * A log entry whose createdAt defaults to epoch milliseconds at construction.
 */
package com.elvovan.maab.model.shipment

data class LogData(
    var logId: String = "",
    var logData: String = "",
    var createdAt: Long = System.currentTimeMillis()

)
