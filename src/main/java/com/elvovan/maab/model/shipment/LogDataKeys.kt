/*
 * Constant key strings for a log entry's id, data and creation time.
 */
package com.elvovan.maab.model.shipment

object LogDataKeys {
    const val LOG_ID: String = "log_id"
    const val LOG_DATA: String = "log_data"
    const val LOG_CREATED_AT: String = "created_at"
}
