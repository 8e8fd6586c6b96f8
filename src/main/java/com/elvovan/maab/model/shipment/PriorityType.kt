/*
 * Defines five delivery-door alert kinds, each with a priority level, an event code, a short label
 * and a message template holding {{driver}} and {{waypoint}} placeholders. generateText fills both
 * placeholders with case-sensitive replacement of every occurrence; generateDescription does the
 * same and then appends elapsed minutes. CONFIRM reuses LOW's priority string and REJECT reuses
 * HIGH's, so priority alone does not identify an entry.
 */
package com.elvovan.maab.model.shipment

enum class PriorityType(val priority: String, val event: String, val label: String, private val text: String) {
    HIGH("HIGH", "NEVER_ARRIVED_AT_LOCATION", "Driver never arrived at correct delivery door", "Driver {{driver}} never arrived at correct delivery door for {{waypoint}}."),
    MEDIUM("MEDIUM", "HAS_NOT_ARRIVED_AT_LOCATION", "Driver hasn't arrived at correct delivery door", "Driver {{driver}} hasn't arrived at correct delivery door for {{waypoint}}."),
    LOW("LOW", "ARRIVED_AT_LOCATION", "Driver arrived at correct delivery door", "Driver {{driver}} arrived at correct delivery door for {{waypoint}}."),
    CONFIRM("LOW", "CONFIRM_DELIVERY", "Driver has reached correct customer", "I, {{driver}} have reached correct delivery door for {{waypoint}}."),
    REJECT("HIGH", "REJECT_DELIVERY", "Driver has rejected the delivery point alert", "I, {{driver}} have not yet arrived at correct delivery door for {{waypoint}}.");

    fun generateText(driverName: String, waypointName: String): String {
        return this.text.replace("{{driver}}", driverName, false).replace("{{waypoint}}", waypointName, false)
    }

    fun generateDescription(driverName: String, waypointName: String, duration: Int, count: Int): String {
        val desc: String =
            this.text.replace("{{driver}}", driverName, false)
                .replace("{{waypoint}}", waypointName, false)
        // Elapsed minutes are duration times count: duration 5 and count 3 give 15 minutes. Only a
        // product above 1 takes the plural, so 1, 0 or a negative value read as "minute".
        val diff = duration * count
        return "$desc, $diff ${if (diff > 1) "minutes" else "minute"} have already passed."
    }
}
