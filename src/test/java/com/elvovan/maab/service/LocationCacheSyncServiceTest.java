/*
 * Checks that a location packet the listener refuses stays in BeeLocationPacketDB as unsent and is
 * sent again once the listener accepts. The @Before starts tracking through the alarm service
 * while the listener is not started, so each test begins with one unsent row. Each test then
 * starts the listener and triggers a resend, either from the settings screen's "Sync cache" button
 * or from a SEND_FLS push followed by the auto-sync timer. awaitResent then checks that the last
 * packet the listener read carries the expected sequence. The listener, Services and the static
 * last location are per-test state, which tearDown stops or resets.
 */
package com.elvovan.maab.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.activity.SettingActivity;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.fcm.MyFirebaseMessagingService;
import com.elvovan.maab.host.Services;
import com.elvovan.maab.host.Wait;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubservers.StubServers;

/** Packets the listener refused wait in the cache and are sent again once it is back. */
@RunWith(RobolectricTestRunner.class)
public class LocationCacheSyncServiceTest {
  /**
   * The listener is built but not started, so connections are refused until a test calls start().
   */
  private final StubServers.Listener listener = new StubServers.Listener(new int[] {30000, 30007}, 30003);
  private final Services services = new Services();
  private final MaabSettings settings = TheApplication.getSettings();
  private final Application app = RuntimeEnvironment.getApplication();

  /** The device tracks while the listener is down: the loop's first packet is refused and cached. */
  @Before
  public void trackWhileTheListenerIsDown() {
    // Loopback address, so packets reach the listener running in this JVM.
    settings.setListenerIp("127.0.0.1");
    settings.setDeviceImei("356938035643809");
    settings.setIsLogin(true);
    settings.setBleStatus(false);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(52.5163);
    fix.setLongitude(13.3777);
    fix.setAccuracy(5);
    fix.setTime(System.currentTimeMillis());
    // The fixed position whose latitude 52.5163, longitude 13.3777 and accuracy 5 the regex in
    // awaitResent expects in the GPS block.
    LocationFetchServices.setLastLocation(fix);

    settings.startAlarmService();
    services.await(BeeAlarmManagerService.class);
    services.await(LocationCoreService.class);
    // services.run() is called on every poll so the started services keep working. The wait ends
    // once exactly one row is unsent.
    Wait.until("the refused packet cached", () -> {
      services.run();
      return BeeLocationPacketDB.getUnsentCount() == 1;
    });
  }

  @After
  public void tearDown() {
    services.stopAll();
    listener.stop();
    // The last location is static and would otherwise leak into the next test.
    LocationFetchServices.setLastLocation(null);
  }

  /**
   * Passes only when no row is left unsent and the listener's newest packet ends in
   * ";<sequence>$".
   */
  private void awaitResent(String sequence) {
    Wait.until("the cached packet " + sequence + " resent", () -> {
      services.run();
      return BeeLocationPacketDB.getUnsentCount() == 0;
    });
    // The app marks the row sent once written; the listener reads it on its own thread.
    Wait.until("the listener to read packet " + sequence, () -> !listener.packets().isEmpty()
        && listener.packets().get(listener.packets().size() - 1).endsWith(";" + sequence + "$"));
    String last = listener.packets().get(listener.packets().size() - 1);
    // The ".*" parts let the other blocks vary, while the IMEI, GPS block and sequence must match
    // exactly.
    assertTrue(last, last.matches("RBRES:356938035643809,.*;GPS,1,1,0,52\\.5163,13\\.3777,0,5;.*;" + sequence + "\\$"));
  }

  /**
   * Depth-first search for the first TextView whose text equals the given text. It returns null if
   * there is none, so the click on the result then fails with a NullPointerException.
   */
  private static View withText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = withText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  public void theSettingsSyncButtonResendsTheCachedPacketOnceTheListenerIsBack() throws Exception {
    listener.start();
    SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    withText(screen.getWindow().getDecorView(), "Sync cache").performClick();

    // The cached packet was the loop's first, so its sequence is 10000.
    awaitResent("10000");
    // Exactly one packet means the resend sent the cached row once, not twice.
    assertEquals(1, listener.packets().size());
    assertTrue(BeeLocationPacketDB.getAll().get(0).getSent());
  }

  @Test
  public void thePushMessageAndTheAutoSyncTimerResendToo() throws Exception {
    listener.start();
    MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    // A data-only push whose event_type SEND_FLS sets off the resend.
    push.onMessageReceived(new RemoteMessage.Builder("maab@fcm.googleapis.com")
        .setData(Collections.singletonMap("event_type", "SEND_FLS")).build());
    awaitResent("10000");

    // With the listener down again, a manual start of LocationCoreService builds the next packet,
    // which is refused and cached.
    listener.stop();
    ContextCompat.startForegroundService(app, new Intent(app, LocationCoreService.class));
    Wait.until("the next refused packet cached", () -> {
      services.run();
      return BeeLocationPacketDB.getUnsentCount() == 1;
    });
    listener.start();
    // Advancing the main looper by one minute lets the auto-sync timer fire. Its resend carries
    // 10001, the sequence after 10000.
    ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
    awaitResent("10001");
    // The two packets are 10000 and 10001, each received once.
    assertEquals(2, listener.packets().size());
  }
}
