/*
 * Maps an exact, case-sensitive name to its PriorityType. Any other input, such as "high" or
 * "MEDIUM ", falls back to LOW. JvmName fixes the Java-facing class name.
 */
@file:JvmName("PriorityTypeKt")

package com.elvovan.maab.model.shipment

fun getType(name: String): PriorityType {
    return when (name) {
        "HIGH" -> {
            PriorityType.HIGH
        }

        "MEDIUM" -> {
            PriorityType.MEDIUM
        }

        "LOW" -> {
            PriorityType.LOW
        }

        "CONFIRM" -> {
            PriorityType.CONFIRM
        }

        "REJECT" -> {
            PriorityType.REJECT
        }

        else -> {
            PriorityType.LOW
        }
    }
}
