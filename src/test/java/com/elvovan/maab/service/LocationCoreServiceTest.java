/*
 * Drives LocationCoreService one start at a time, the way the tracking loop does, and checks the
 * text packet it builds and where that packet goes. ping passes the beacons as JSON in the
 * "scan_list" extra and returns only after the service has stopped again, so each call handles
 * exactly one packet. Stub listeners on loopback collect the packets. The tests cover packet
 * content, coordinates written with a point under a comma locale, and the choice between the TCP
 * port, the router port, UDP and the loco listener. They also cover caching a refused packet, the
 * cache-limit notification, and the release of the wake lock and handler thread after overlapping
 * starts.
 */
package com.elvovan.maab.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import androidx.core.content.ContextCompat;
import com.elvovan.beacon.libs.BeaconDevice;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.host.Fixes;
import com.elvovan.maab.host.Services;
import com.elvovan.maab.host.Wait;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import stubservers.StubServers;

/** The packet LocationCoreService builds and sends for each start the tracking loop makes. */
@RunWith(RobolectricTestRunner.class)
public class LocationCoreServiceTest {
  /**
   * Each listener watches one of the ports, and none is started until a test starts it. A test
   * that starts none therefore has every packet refused.
   */
  private final StubServers.Listener tcp = new StubServers.Listener(new int[] {30000}, 0);
  private final StubServers.Listener router = new StubServers.Listener(new int[] {30007}, 0);
  private final StubServers.Listener udp = new StubServers.Listener(new int[0], 30003);
  private final Services services = new Services();
  private final MaabSettings settings = TheApplication.getSettings();
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The fix whose 52.5163,13.3777 and accuracy 5 the GPS block assertions expect.
   */
  private final Location fix = Fixes.berlin();

  @Before
  public void setUp() {
    settings.setListenerIp("127.0.0.1");
    settings.setDeviceImei("356938035643809");
    settings.setVersionName("3.11.12"); // as the Dashboard stores it
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationFetchServices.setLastLocation(fix);
  }

  @After
  public void tearDown() {
    services.stopAll();
    tcp.stop();
    router.stop();
    udp.stop();
    LocationFetchServices.setLastLocation(null);
  }

  /**
   * Ids run C4:7C:8D:6A:11:00, :01 and on in hex, and RSSI falls by one per beacon. The packet
   * writes ids and data in lower case, so beacon 1 appears as c4:7c:8d:6a:11:01,0a1b,-61.
   */
  private static List<BeaconDevice> beacons(int count) {
    List<BeaconDevice> list = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      BeaconDevice beacon = new BeaconDevice();
      beacon.setId(String.format("C4:7C:8D:6A:11:%02X", i));
      beacon.setSendData("0A1B");
      beacon.setRssi(-60 - i);
      list.add(beacon);
    }
    return list;
  }

  /** One pass of the tracking loop: the start it makes, with the beacons heard since the last. */
  private void ping(List<BeaconDevice> beacons) {
    // Gson turns an empty list into "[]".
    ContextCompat.startForegroundService(app,
        new Intent(app, LocationCoreService.class).putExtra("scan_list", new Gson().toJson(beacons)));
    services.await(LocationCoreService.class);
    // services.get returning null means the service has stopped, so the next ping cannot overlap
    // this one.
    Wait.until("the packet handled", () -> {
      services.run();
      return services.get(LocationCoreService.class) == null;
    });
  }

  @Test
  public void aPacketCarriesDeviceGpsCellsBeaconsAndTheNextSequence() throws Exception {
    tcp.start();
    // Level 45 on scale 50 is 45/50 = 0.9, which the packet header writes as 90.0.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
    // A single LTE cell. The TOW block expects it as 262,1,1234,ABCDE,-95: the MNC loses its
    // leading zero, and TAC and CI are written as upper-case hex.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(
        Collections.singletonList(CellInfoLteBuilder.newBuilder()
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("01").setTac(0x1234).setCi(0xABCDE).build())
            .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())
            .build()));
    // The sequence is hex. The ping with no position does not use it up, so the first packet sent
    // is 1000f, and the next is 0x1000f + 1 = 10010.
    settings.setMaabSequence("1000f");
    LocationFetchServices.setLastLocation(null);
    ping(beacons(2)); // no position yet: nothing is sent and the service stops again
    LocationFetchServices.setLastLocation(fix);

    ping(beacons(2));
    ping(Collections.emptyList());

    Wait.until("two packets", () -> tcp.packets().size() == 2);
    // The first packet has a 14-digit timestamp, the cell, the fix and both beacons after
    // "BLE,S2,2", and ends with sequence 1000f.
    assertTrue(tcp.packets().get(0), tcp.packets().get(0).matches("RBRES:356938035643809,\\d{14},4,90\\.0,0;PRF,900,NM"
        + ";TOW,1,1,262,1,1234,ABCDE,-95;GPS,1,1,0,52\\.5163,13\\.3777,34,5"
        + ";BLE,S2,2,c4:7c:8d:6a:11:00,0a1b,-60,c4:7c:8d:6a:11:01,0a1b,-61;DEV,1,,,,,,,,,,3\\.11\\.12;1000f\\$"));
    // An empty scan list still yields a BLE block, with count 0.
    assertTrue(tcp.packets().get(1), tcp.packets().get(1).endsWith(";GPS,1,1,0,52.5163,13.3777,34,5;BLE,S2,0;DEV,1,,,,,,,,,,3.11.12;10010$"));
  }

  @Test
  @Config(qualifiers = "de-rDE")
  public void coordinatesKeepTheirPointWhereTheLocaleWritesAComma() throws Exception {
    tcp.start();
    ping(Collections.emptyList());
    Wait.until("the packet", () -> tcp.packets().size() == 1);
    assertTrue(tcp.packets().get(0), tcp.packets().get(0).contains(";GPS,1,1,0,52.5163,13.3777,34,5;"));
  }

  @Test
  public void tcpTheRouterPortForMoreThanTwentyBeaconsUdpAndTheLocoListener() throws Exception {
    tcp.start();
    router.start();
    udp.start();

    ping(beacons(20));
    Wait.until("the TCP packet", () -> tcp.packets().size() == 1);
    ping(beacons(21));
    Wait.until("the router packet", () -> router.packets().size() == 1);
    assertTrue(router.packets().get(0), router.packets().get(0).contains(";BLE,S2,21,"));

    settings.setSendServerType("udp");
    ping(beacons(1));
    Wait.until("the UDP packet", () -> udp.packets().size() == 1);
    assertTrue(udp.packets().get(0), udp.packets().get(0).matches("RBRES:356938035643809,.*;10002\\$"));

    settings.setSendServerType("tcp");
    settings.setLocoScan(true);
    settings.setLocoListenerIp("127.0.0.1");
    ping(beacons(21));
    Wait.until("the loco packet", () -> tcp.packets().size() == 2);
    assertTrue(tcp.packets().get(1), tcp.packets().get(1).contains(";BLE,SL,21,"));
    assertEquals(1, router.packets().size());
  }

  @Test
  public void aRefusedPacketIsCachedUntilTheCacheLimitThenTheNotificationShows() {
    ping(beacons(1));
    Wait.until("the packet cached", () -> BeeLocationPacketDB.getUnsentCount() == 1);
    BeeLocationPacketDB cached = BeeLocationPacketDB.getUnSent().get(0);
    assertTrue(cached.isFromCache());
    assertEquals("10000", cached.getSequenceNumber());
    assertEquals(52.5163, cached.getLatitude(), 1e-6);

    settings.setMaxCacheLimit(1);
    ping(beacons(1));
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Wait.until("the cache-limit notification", () -> shadowOf(notifications).getNotification(1) != null);
    Notification limit = shadowOf(notifications).getNotification(1);
    assertEquals("Cache limit reached", limit.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(1, BeeLocationPacketDB.getUnsentCount());
  }

  /**
   * Counts live threads with exactly this name. The last test compares the count before and after
   * to see that no handler thread is left running.
   */
  static long handlerThreads(String name) {
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).count();
  }

  @Test
  public void aSecondStartBeforeTheStopLeavesNoWakeLockOrHandlerThreadBehind() {
    LocationFetchServices.setLastLocation(null); // each start only stops the service again
    long threads = handlerThreads("LocationCoreThread");
    ServiceController<LocationCoreService> service =
        Robolectric.buildService(LocationCoreService.class, new Intent(app, LocationCoreService.class)).create();
    // Two starts, with start ids 1 and 2, arrive before destroy. The first wake lock is captured
    // before the second start, because afterwards getLatestWakeLock returns only the newer one;
    // both must be released.
    service.startCommand(0, 1);
    PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
    service.startCommand(0, 2);
    service.destroy();
    assertFalse(first.isHeld());
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    // Waits until the named thread count is back at or below its count before the service was
    // created.
    Wait.until("the handler threads to end", () -> handlerThreads("LocationCoreThread") <= threads);
  }
}
