package com.elvovan.maab.util.shipment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * In-process event bus for shipment triggers: the push-message service sends a trigger such as
 * "START_SHIPMENT" and the Dashboard, collecting in its lifecycle scope, refreshes the shipment.
 */
object TriggerHelper {

    // No replay: a trigger sent while no screen collects is not delivered later. The buffer lets
    // tryEmit succeed from a thread outside any coroutine.
    private val triggers = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /**
     * Calls onTrigger with every trigger sent while scope is active; collection ends with the
     * scope (for the Dashboard, when the activity is destroyed).
     */
    @JvmStatic
    fun collectTriggerInJava(scope: CoroutineScope, onTrigger: (String) -> Unit) {
        scope.launch {
            triggers.collect { onTrigger(it) }
        }
    }

    @JvmStatic
    fun sendTriggerFromJava(trigger: String) {
        triggers.tryEmit(trigger)
    }
}
