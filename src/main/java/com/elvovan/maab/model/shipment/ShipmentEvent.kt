/*
 * Defines the shipment and waypoint event strings as constants; callers compare against these
 * values, not the constant names.
 */
package com.elvovan.maab.model.shipment

object ShipmentEvent {
    const val SHIPMENT_CREATE = "SHIPMENT_CREATE"
    const val SHIPMENT_START_NOT_STARTED = "SHIPMENT_NOT_STARTED"
    /**
     * Name and value cross over here: SHIPMENT_START holds "START_SHIPMENT" while SHIPMENT_STARTED
     * holds "SHIPMENT_START".
     */
    const val SHIPMENT_START = "START_SHIPMENT"
    const val SHIPMENT_STARTED = "SHIPMENT_START"
    const val SHIPMENT_START_NOT_PRESSED = "START_BUTTON_NOT_PRESSED"
    const val SHIPMENT_DONE = "SHIPMENT_DONE"
    const val WAYPOINT_ENTRY = "WAYPOINT_REACHED"
    const val WAYPOINT_EXIT = "WAYPOINT_EXITED"
    const val SHIPMENT_TERMINATED = "SHIPMENT_TERMINATE"
    const val ADD_SHIPMENT = "ADD_SHIPMENT_SCHEDULED"
    const val EDIT_SHIPMENT = "EDIT_SHIPMENT_SCHEDULED"
}
