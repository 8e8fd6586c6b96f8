/*
 * Key strings for WaypointStatus fields; waypointName has no key here.
 */
package com.elvovan.maab.model.shipment

object WaypointStatusKeys {

    const val REPORTED_ON: String = "reported_on"
    const val ENTRY_TIME: String = "entry_time"
    const val EXIT_TIME: String = "exit_time"
    const val SCAN_COUNTS: String = "scan_counts"
    const val HAS_REACHED: String = "has_reached"

}
