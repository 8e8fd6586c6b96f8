/*
 * Logs under the helper's tag, then runs the callback synchronously.
 */
package com.elvovan.maab.db.shipment

import android.util.Log

fun invokeInsertCallback(
    helper: ShipmentDBHelper,
    callback: () -> Unit
) {
    Log.d(helper.TAG, "Callback invoked.")
    callback()
}
