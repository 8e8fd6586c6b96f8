/*
 * Coroutine exception handler for a ShipmentDBHelper: logs a failed coroutine's localized message
 * under the helper's TAG when that message is non-null, then prints the stack trace.
 */
package com.elvovan.maab.db.shipment

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ShipmentDBHelperExceptionHandler(key: CoroutineExceptionHandler.Key, private val helper: ShipmentDBHelper) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.localizedMessage?.let { Log.e(helper.TAG, it) }
        exception.printStackTrace()
    }
}
