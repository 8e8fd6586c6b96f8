/*
 * On the shipment-start action, starts ShipmentService and dismisses the notification whose id
 * arrives in the intent's extras; other actions are only logged.
 */
package com.elvovan.maab.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvovan.maab.service.ShipmentService;
import com.elvovan.maab.util.Logs;

public class ShipmentReceiver extends BroadcastReceiver {

    public static final String ACTION_SHIPMENT = "com.elvovan.maab.SHIPMENT_START";
    public static final String EXTRA_NOTIFICATION_ID = "notification-id";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logs.e("petnet_ship", "Receiver called");

        if (ACTION_SHIPMENT.equals(intent.getAction())) {
            context.startService(new Intent(context, ShipmentService.class));
            // A missing extra makes getInt return 0, so the sender must put EXTRA_NOTIFICATION_ID
            // matching the posted notification for the right one to be cancelled.
            int notificationId = intent.getExtras().getInt(EXTRA_NOTIFICATION_ID);
            Logs.e("petnet_ship", "Cancel notification with id " + notificationId);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }

}
