/*
 * Holds compile-time string constants: one message key and the two logout result texts, grouped in
 * a nested object.
 */
package com.elvovan.maab.util

object UserConstant {

    const val KEY_MSG = "sessionMessage"

    object Logout {
        /**
         * Both texts put a short title before the first newline and the longer explanation after
         * it.
         */
        const val SUCCESS = "Successfully Unsubscribed:\nThis device is now unsubscribed from MAAB"
        const val INVALID_TOKEN = "Session Expired: Please Re-Login\nIt looks like your session has expired and we can't send you notifications. Please log in again to continue."
    }
}
