/*
 * Runs the supplied no-argument callback immediately on the caller's thread.
 */
package com.elvovan.maab.db.shipment

internal fun runDeleteCallback(callback: () -> Unit) {
    callback()
}
