/*
 * Delivers data messages built as the push service sends them to
 * MyFirebaseMessagingService.onMessageReceived. It then checks the effect on settings, on the
 * started and stopped services, on an open SettingActivity, and on the notifications and their
 * stored records. Each push creates a fresh service and idles the main looper, so UI updates
 * posted by the handler land before the asserts. The settings-screen test sends its messages in
 * sequence on one open screen, so each step builds on the state that the earlier ones left.
 */
package com.elvovan.maab.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.activity.SettingActivity;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.db.NotificationDB;
import com.elvovan.maab.host.ServiceCalls;
import com.elvovan.maab.host.Wait;
import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.service.BeeAlarmManagerService;
import com.elvovan.maab.service.LocationCacheSyncService;
import com.elvovan.maab.service.LocationCoreService;
import com.google.firebase.messaging.RemoteMessage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J21: push messages, delivered as the push service delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final MaabSettings settings = TheApplication.getSettings();

  @Before
  public void loggedIn() {
    settings.setIsLogin(true);
  }

  private void push(String eventType, String payload) {
    Map<String, String> data = new HashMap<>();
    data.put("title", "MaaB");
    // Without a type, the message is a fixed greeting and no event_type key is put at all, rather
    // than an empty value.
    data.put("message", eventType == null ? "Hello from the portal" : eventType + " from the portal");
    if (eventType != null) data.put("event_type", eventType);
    if (payload != null) data.put("payload", payload);
    // Built through Robolectric so that the service's onCreate has run before it receives the
    // message.
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    service.onMessageReceived(new RemoteMessage.Builder("device@push.example").setData(data).build());
    // Runs the work that the message handler posted to the main thread, so the assertions below
    // see it.
    ShadowLooper.idleMainLooper();
  }

  private static String text(SettingActivity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void settingMessagesChangeWhatTheyNameAndTheOpenSettingsScreenShowsIt() {
    SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    ServiceCalls.settle();

    push("PRF_CHANGE", "{\"prf_val\":9}");
    // prf_val is taken in minutes and stored in milliseconds: 9 gives 540000.
    assertEquals(9 * 60_000, settings.getPeriodicLocationAlarmInterval());
    ServiceCalls.awaitTrackingRestart();
    // The open screen shows the interval in minutes, the same unit the message used.
    assertEquals("9", text(screen, R.id.interval_btn));

    push("MOTION_PRF_CHANGE", "{\"prf_val\":3}");
    assertEquals(3 * 60_000, settings.getMotionPeriodicLocationAlarmInterval());
    assertEquals("3", text(screen, R.id.motion_interval_btn));

    // Status 1 turns commune mode on and checks the motion "yes" button.
    push("MOTION_MODE_STATUS_CHANGE", "{\"status\":1}");
    assertTrue(settings.isCommuneModeEnable());
    assertTrue(((CompoundButton) screen.findViewById(R.id.motion_rb_yes)).isChecked());

    push("BLE_STATE_CHANGE", "{\"status\":0}");
    assertFalse(settings.isBleOn());
    assertFalse(((CompoundButton) screen.findViewById(R.id.beacon_cb)).isChecked());

    // Status 0 turns MaaB off and stops BeeAlarmManagerService. Status 1 below turns it back on,
    // and the restart is awaited because it does not land within the push.
    push("STATUS_CHANGE", "{\"status\":0}");
    assertFalse(settings.isMaaBOn());
    assertTrue(ServiceCalls.stopped().contains(BeeAlarmManagerService.class.getName()));
    assertFalse(((CompoundButton) screen.findViewById(R.id.turnoff_sw)).isChecked());
    push("STATUS_CHANGE", "{\"status\":1}");
    assertTrue(settings.isMaaBOn());
    Wait.until("the tracking service to start", () -> ServiceCalls.started().contains(BeeAlarmManagerService.class.getName()));

    push("LISTENER_CHANGE", "{\"listner\":\"udp\"}");
    assertEquals("udp", settings.getSendServerType());
    assertTrue(((CompoundButton) screen.findViewById(R.id.udp_check)).isChecked());
    // The upper-case "TCP" is stored as lower-case "tcp".
    push("LISTENER_CHANGE", "{\"listner\":\"TCP\"}");
    assertEquals("tcp", settings.getSendServerType());

    // Every field arrives as a string: status "0" turns automatic cache sync off, and the limit,
    // frequency and count are stored as ints.
    push("SYNC_SETTING_CHANGE", "{\"status\":\"0\",\"limit\":\"300\",\"frequency\":\"20\",\"count\":\"15\"}");
    assertFalse(settings.isAutoCacheSyncEnabled());
    assertEquals(300, settings.getMaxCacheLimit());
    assertEquals(20, settings.getSyncFrequency());
    assertEquals(15, settings.getSyncMsgCount());
    assertEquals("300", text(screen, R.id.cache_limit_btn));

    // With no payload, this event selects spinner position 2 and sets fixed listener and portal
    // addresses.
    push("PETNET_PROD", null);
    assertEquals(2, (int) settings.getSpinnerPos());
    assertEquals("listener.example", settings.getListener());
    assertEquals("https://portal.example", settings.getPortalUrl());
  }

  @Test
  public void testAndFlsMessagesStartTheirServices() {
    push("SEND_TEST_MESSAGE", null);
    assertTrue(ServiceCalls.started().contains(LocationCoreService.class.getName()));

    // SEND_FLS resends the cache only when it holds unsent packets.
    push("SEND_FLS", null);
    assertFalse(ServiceCalls.started().contains(LocationCacheSyncService.class.getName()));
    // Saving one packet, even an empty one, gives the cache an unsent entry, so the next SEND_FLS
    // starts the sync service.
    new BeeLocationPacketDB(new BeeLocationPacketVM()).save();
    push("SEND_FLS", null);
    assertTrue(ServiceCalls.started().contains(LocationCacheSyncService.class.getName()));
  }

  @Test
  public void otherMessagesAreShownAndRecordedAndOnesWithoutATypeKeepARecord() {
    push("DRIVER_NOTE", null);
    // The DRIVER_NOTE push is the first notification posted.
    Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    assertEquals("DRIVER_NOTE from the portal", shadowOf(shown).getContentText().toString());
    push(null, null);

    // Although the untyped push arrived second, its record comes first. It is marked by its fixed
    // message and isReceived false, unlike the DRIVER_NOTE record.
    List<NotificationDB> records = NotificationDB.getAll();
    assertEquals(2, records.size());
    assertEquals("Notification received without event type!!", records.get(0).getMessage());
    assertFalse(records.get(0).isReceived());
    assertEquals("DRIVER_NOTE from the portal", records.get(1).getMessage());
    assertTrue(records.get(1).isReceived());
    // The notification count includes both pushes, the untyped one too.
    assertEquals(2, (int) settings.getNotificationCount());
  }
}
