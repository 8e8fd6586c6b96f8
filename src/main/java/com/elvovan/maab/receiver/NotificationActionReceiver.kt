/*
 * Opens an app screen when a broadcast carries a matching "action" string extra: "logger" starts
 * BeeLogActivity and "local_map" starts LocalMapActivitiy. A null intent, a missing extra or any
 * other value is only logged and starts nothing.
 */
package com.elvovan.maab.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.elvovan.maab.activity.BeeLogActivity
import com.elvovan.maab.activity.LocalMapActivitiy
import com.elvovan.maab.util.Logs

class NotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.getStringExtra("action") ?: ""
        Logs.i("track_action","Action $action >>  $context")
        when(action) {
            "logger" -> {
                context?.apply {
                    Intent(context, BeeLogActivity::class.java).apply {
                        // The receiver's context is not an activity, so starting an activity from
                        // it needs a new task.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(this)
                    }
                }
            }
            "local_map" -> {
                context?.apply {
                    Intent(context, LocalMapActivitiy::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(this)
                    }
                }
            }
        }
    }
}
