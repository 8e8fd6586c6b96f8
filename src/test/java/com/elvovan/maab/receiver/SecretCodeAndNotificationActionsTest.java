/*
 * Drives two receivers the way the system would reach them. The secret-code broadcast goes to each
 * receiver whose manifest filter matches the dialed code, and the notification actions go out
 * through the same kind of PendingIntent the tracking service builds. After each one, the test
 * runs the main looper and reads the next activity the app asked to open.
 */
package com.elvovan.maab.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.elvovan.maab.activity.BeeLogActivity;
import com.elvovan.maab.activity.LocalMapActivitiy;
import com.elvovan.maab.activity.SettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J28 the secret dial code and J29 the tracking notification's actions. */
@RunWith(RobolectricTestRunner.class)
public class SecretCodeAndNotificationActionsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Idling first lets broadcasts sent just before be delivered, so their activity starts are
   * recorded; null means nothing was started.
   */
  private Intent nextScreen() {
    ShadowLooper.idleMainLooper();
    return shadowOf(app).getNextStartedActivity();
  }

  /** Dials a code: the system hands the broadcast to the receivers whose filters match it. */
  private void dial(String code) {
    Intent secretCode = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
    // The broadcast is matched by filter, so each receiver that resolves gets an explicit copy. A
    // code that no filter accepts resolves to no receiver and sends nothing.
    for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(secretCode, 0)) {
      app.sendBroadcast(new Intent(secretCode).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
    }
  }

  @Test
  public void dialingTheSecretCodeOpensSettings() {
    dial("1234");
    // The first code must open no screen; only the second one opens the settings screen.
    assertNull(nextScreen());
    dial("6222");
    Intent settings = nextScreen();
    assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    // A receiver has no task of its own, so an activity started from it needs
    // FLAG_ACTIVITY_NEW_TASK.
    assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  /** Taps a notification action built as BeeAlarmManagerService builds its Logger and Map actions. */
  private void tapAction(int requestCode, String action) throws Exception {
    Intent intent = new Intent(app, NotificationActionReceiver.class).putExtra("action", action);
    // PendingIntent equality ignores extras, so the two actions differ only by their request codes
    // 1344 and 1444; the same code for both would let one action replace the other.
    PendingIntent.getBroadcast(app, requestCode, intent, PendingIntent.FLAG_IMMUTABLE).send();
  }

  @Test
  public void notificationActionsOpenTheLogViewerAndTheMap() throws Exception {
    tapAction(1344, "logger");
    assertEquals(BeeLogActivity.class.getName(), nextScreen().getComponent().getClassName());
    tapAction(1444, "local_map");
    assertEquals(LocalMapActivitiy.class.getName(), nextScreen().getComponent().getClassName());
  }
}
