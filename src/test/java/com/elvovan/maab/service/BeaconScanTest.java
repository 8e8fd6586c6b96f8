/*
 * Feeds BLE advertisements into the scanner shadow, or straight into a scan callback, and follows
 * them through the tracking service to what leaves the app. The observed outputs are packets at
 * the stub listener, webhook alerts at the stub portal, realtime database entries, WorkManager
 * jobs, stored waypoints and dashboard views. setUp logs in with BLE on, grants location and
 * Bluetooth permissions, enables the adapter and seeds a static last fix; tearDown undoes the
 * services, the listener and that fix. Service starts happen only when Services handles them, so
 * every wait below calls services.run each round.
 */
package com.elvovan.maab.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.elvovan.beacon.libs.ScanResults;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.activity.DashboardActivity;
import com.elvovan.maab.db.NotificationDB;
import com.elvovan.maab.db.shipment.ShipmentDBHelper;
import com.elvovan.maab.host.BleScanner;
import com.elvovan.maab.host.Dialogs;
import com.elvovan.maab.host.RealtimeDatabase;
import com.elvovan.maab.host.Screens;
import com.elvovan.maab.host.Fixes;
import com.elvovan.maab.host.Services;
import com.elvovan.maab.host.Wait;
import com.elvovan.maab.model.shipment.ShipmentPayload;
import com.elvovan.maab.model.shipment.Waypoint;
import com.elvovan.maab.model.shipment.WaypointStatus;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubservers.StubServers;

/** J18 and J19: advertisements the scanner hears, through the tracking service, to the listener. */
@RunWith(RobolectricTestRunner.class)
public class BeaconScanTest {
  /** The service UUID 0xfef5 of the app's scan filters, in the scan response. */
  private static final String UUID = "0303f5fe";
  /**
   * The shipment the stub portal serves to the dashboard in the waypoint test.
   */
  private static final Path SHIPMENT = Paths.get("stubs/servers/shipment.json");
  private static final String ACCOUNT = "c9e07b12-6d4a-4e3f-8a25-0b7f13d9e6c4";
  /**
   * Path below the account's date node where the written alerts are read back at the end of the
   * waypoint test.
   */
  private static final String ALERTS = "/alerts/a41d7c3e-58b2-4f0e-b9c6-71e2d4a0f395/6f1c2a9e-3b7d-4c58-9e41-2d0a7b5c8e13";
  private final StubServers.Listener listener = new StubServers.Listener(new int[] {30000, 30007}, 30003);
  private final Services services = new Services();
  private final MaabSettings settings = TheApplication.getSettings();
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The expected GPS fields below, 52.5163 and 13.3777, come from this fix.
   */
  private final Location fix = Fixes.berlin();

  @Before
  public void setUp() throws Exception {
    listener.start();
    settings.setListenerIp("127.0.0.1");
    settings.setDeviceImei("356938035643809");
    settings.setIsLogin(true);
    settings.setBleStatus(true);
    // At a 1000 ms interval a packet is due every second, well inside the 15 s limit of
    // Wait.until.
    settings.setPeriodicLocationAlarmInterval(1000);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    // A static that outlives the test, which is why tearDown sets it back to null.
    LocationFetchServices.setLastLocation(fix);
  }

  @After
  public void tearDown() {
    services.stopAll();
    listener.stop();
    LocationFetchServices.setLastLocation(null);
  }

  /** The device switched on with BLE: the tracking service runs and its scan has started. */
  private void startTracking() {
    // The scan starts only after the service is running, and it may ask for further starts. The
    // loop keeps handling those starts until BleScanner reports an active scan.
    settings.startAlarmService();
    services.await(BeeAlarmManagerService.class);
    Wait.until("the scan", () -> {
      services.run();
      return BleScanner.scanning();
    });
  }

  /**
   * Polls the listener, handling pending service starts and stops each round. Returns the first
   * captured packet that matches, which is the earliest match if several do.
   */
  private String awaitPacket(String what, Predicate<String> packet) {
    Wait.until(what, () -> {
      services.run();
      return listener.packets().stream().anyMatch(packet);
    });
    return listener.packets().stream().filter(packet).findFirst().get();
  }

  @Test
  public void rawAdvertisementsTheScannerHearsTravelAsBeaconsInTheNextPacket() throws Exception {
    startTracking();
    // Four results go in, and only the first and the last may reach the packet; the comments name
    // why each of the other two is dropped.
    BleScanner.hear(
        ScanResults.platform("C0:00:00:11:22:33", ScanResults.sensor("01193255640000") + UUID, -60),
        // not a sensor beacon: no scan code
        ScanResults.platform("C0:00:00:77:88:99", "0201061bff5900aabbccdd99990000011932556400000000000000000000" + UUID, -50),
        // not for this app: the scan's filters leave it out
        ScanResults.platform("C0:00:00:AA:BB:CC", ScanResults.sensor("01193255640000"), -55),
        ScanResults.platform("C0:00:00:44:55:66", ScanResults.sensor("041e05500a280003f200c8") + UUID, -71));

    // S2 with a count of 2 marks the packet that carries both accepted beacons.
    String packet = awaitPacket("the beacons in a packet", p -> p.contains(";BLE,S2,2,"));
    // Each beacon appears as the last three bytes of its address, a field taken from its
    // advertisement and its RSSI, in the order heard. The GPS field comes from the seeded fix.
    assertTrue(packet, packet.matches("RBRES:356938035643809,\\d{14},.*;GPS,1,1,0,52\\.5163,13\\.3777,34,5"
        + ";BLE,S2,2,112233,0119325564,-60,445566,041e05500a280003f200c8,-71;DEV,.*"));
  }

  @Test
  public void onAndroid11WhichHasNoConnectPermissionHeardBeaconsStillTravel() throws Exception {
    // Before API 31 there is no BLUETOOTH_CONNECT permission, so the test denies it and sets
    // SDK_INT to R to act as an Android 11 device.
    shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
    try {
      startTracking();
      BleScanner.hear(ScanResults.platform("C0:00:00:11:22:33", ScanResults.sensor("01193255640000") + UUID, -60));
      awaitPacket("the beacon in a packet", p -> p.contains(";BLE,S2,1,112233,0119325564,-60;"));
    } finally {
      // SDK_INT is a static shared by later tests in the process, so finally sets it back even
      // when the test fails.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }
  }

  @Test
  public void theScanServiceSendsTheBeaconsItHearsToThisAppOnly() {
    // Built outside Services and driven by hand. Its create starts a scan, and the first active
    // scan's callback receives the result directly.
    ScanService service = Robolectric.buildService(ScanService.class).create().get();
    shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().get(0).scanCallback()
        .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
            ScanResults.platform("C0:00:00:11:22:33", ScanResults.sensor("01193255640000") + UUID, -60));
    // Lets work posted from the callback run before the service is destroyed and the sent
    // broadcasts are read.
    ShadowLooper.idleMainLooper();
    service.onDestroy();
    Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> "action_search".equals(i.getAction())).findFirst().get();
    // The action_search broadcast carries the app's package, so it is delivered only inside this
    // app.
    assertEquals(app.getPackageName(), sent.getPackage());
  }

  @Test
  public void aLocoDeviceHearsEveryAdvertisementAndSendsItsBeaconsAsSl() throws Exception {
    settings.setLocoScan(true);
    settings.setLocoListenerIp("127.0.0.1");
    startTracking();
    // The advertisement has no UUID suffix, so the normal filters would drop it; the loco scan
    // still reports it as SL with part of its raw bytes.
    BleScanner.hear(ScanResults.platform("C0:00:00:12:34:56", "0201060bff5748a1b2c3d4e5f61233", -64));

    awaitPacket("the loco beacon in a packet", p -> p.contains(";BLE,SL,1,123456,ff5748a1b2c3d4e5f61233,-64;"));
  }

  /**
   * Passes the call a consumer that stores what it receives, then waits until a value has arrived.
   * Only the first value is returned, and later ones are ignored.
   */
  private <T> T await(String what, java.util.function.Consumer<java.util.function.Consumer<T>> call) {
    List<T> result = new ArrayList<>();
    call.accept(result::add);
    Wait.until(what, () -> !result.isEmpty());
    return result.get(0);
  }

  private WaypointStatus status(ShipmentDBHelper room, String waypoint) {
    // fetchWaypoint's callback must return a value, so the lambda returns null after handing the
    // waypoint on.
    Waypoint stored = await(waypoint, done -> room.fetchWaypoint(waypoint, w -> {
      done.accept(w);
      return null;
    }));
    return stored.getStatus();
  }

  /**
   * The app's work for a waypoint is queued as unique work named after that waypoint.
   */
  private List<WorkInfo> work(String uniqueName) throws Exception {
    return WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
  }

  /**
   * Native graphics and a fixed screen size let the journey dialog be rendered to a PNG further
   * down.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w411dp-h891dp-xxhdpi")
  public void aWaypointBeaconHeardInsideTheRssiRangeMarksItsWaypointAndRaisesTheArrivedAlert() throws Exception {
    StubServers.Portal portal = new StubServers.Portal(0, SHIPMENT);
    portal.start();
    try {
      settings.setPortalUrl("http://127.0.0.1:" + portal.port());
      ShipmentDBHelper room = new ShipmentDBHelper(app);
      // Clears the account's node in the secondary database, so the alerts read at the end come
      // from this run only.
      FirebaseDatabase.getInstance(FirebaseApp.getInstance(TheApplication.SECONDARY_FIREBASE)).getReference()
          .child(ACCOUNT).setValue(null, null);
      // The Dashboard stores the shipment, then the alert feed's SHIPMENT_START starts it; the
      // journey dialog, open while the driver arrives, shows the arrived alert.
      DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
      // The card becomes visible once the dashboard has loaded the shipment from the stub portal.
      Wait.until("the shipment card", () -> dashboard.findViewById(R.id.petnet_lay).getVisibility() == View.VISIBLE);
      Dialog journey = Dialogs.openJourney(dashboard);
      ShipmentPayload started = new ShipmentPayload();
      started.setAlertUUID("1768464000000");
      started.setEvent("SHIPMENT_START");
      room.insertShipmentPayload(started);
      // With range checking on, only readings from -90 to -40 dBm count.
      settings.seEnableRange(true);
      settings.setMinRssi(-90);
      settings.setMaxRssi(-40);
      startTracking();

      // The beacon ending B3:01 is heard at -39, above the -40 maximum, so it is ignored. The
      // beacon ending B2:01 is heard at -40, exactly on the bound, so it is accepted. Only North
      // Pharmacy is therefore reached.
      BleScanner.hear(
          ScanResults.platform("AC:23:3F:A0:B3:01", ScanResults.sensor("00") + UUID, -39),
          ScanResults.platform("AC:23:3F:A0:B2:01", ScanResults.sensor("00") + UUID, -40));
      Wait.until("the arrived alert", () -> portal.webhookAlerts().size() == 1);
      assertTrue(portal.webhookAlerts().get(0), portal.webhookAlerts().get(0).contains(
          "Driver Ana Ruiz arrived at correct delivery door for North Pharmacy (NPH-1)."));
      // A nonzero reportedOn marks the waypoint as reached.
      assertNotEquals(0, status(room, "North Pharmacy (NPH-1)").getReportedOn());
      Wait.until("the alert in the journey", () -> Dialogs.journeyAlert(journey)
          .equals("Driver Ana Ruiz arrived at correct delivery door for North Pharmacy (NPH-1)."));
      Screens.writePng(journey.getWindow().getDecorView(), "journey-dialog-low-alert");
      Wait.until("the waypoint work done", () -> work("North Pharmacy (NPH-1)").get(0).getState() == WorkInfo.State.SUCCEEDED);
      // The out-of-range beacon must leave East Clinic untouched: reportedOn stays 0 and no work
      // is queued for it.
      assertEquals(0, status(room, "East Clinic (ECL-1)").getReportedOn());
      assertTrue(work("East Clinic (ECL-1)").isEmpty());

      // With the range check off, the same B3:01 beacon at -95 now counts, which brings the second
      // alert, for East Clinic.
      settings.seEnableRange(false);
      BleScanner.hear(ScanResults.platform("AC:23:3F:A0:B3:01", ScanResults.sensor("00") + UUID, -95));
      Wait.until("the second arrived alert", () -> portal.webhookAlerts().size() == 2);
      assertTrue(portal.webhookAlerts().get(1), portal.webhookAlerts().get(1).contains("for East Clinic (ECL-1)."));
      Wait.until("the alert work done", () -> work("East Clinic (ECL-1)").get(0).getState() == WorkInfo.State.SUCCEEDED);
      List<String> written = new ArrayList<>();
      // The TreeMap sorts the stored alerts by key, so the comparison below does not depend on the
      // map's own order.
      for (Object alert : new TreeMap<>((Map<?, ?>) RealtimeDatabase.read(ACCOUNT + "/" + settings.getCurrentDate() + ALERTS)).values()) {
        written.add(((Map<?, ?>) alert).get("priority") + " " + ((Map<?, ?>) alert).get("text"));
      }
      assertEquals(Arrays.asList("LOW Driver Ana Ruiz arrived at correct delivery door for North Pharmacy (NPH-1).",
          "LOW Driver Ana Ruiz arrived at correct delivery door for East Clinic (ECL-1)."), written);
    } finally {
      portal.stop();
    }
  }

  @Test
  public void aReadingPastTheGradientOfAShipmentBeaconEndsAsAnExcursionPacket() throws Exception {
    // The shipment is running, and 445566 is the only beacon on its list.
    settings.setIsShipmentRunning(true);
    settings.setBLEList("[\"445566\"]");
    settings.setBeeIMEI("356938035643809");
    settings.setTempLow(5);
    startTracking();
    String beacon = "C0:00:00:44:55:66";
    // Three results from the same beacon arrive; the third reading differs from the first two.
    BleScanner.hear(
        ScanResults.platform(beacon, ScanResults.sensor("041e05500a280003f200c8") + UUID, -60),
        ScanResults.platform(beacon, ScanResults.sensor("041e05500a280003f200c8") + UUID, -60),
        ScanResults.platform(beacon, ScanResults.sensor("041405500a280003f200c8") + UUID, -61));

    services.await(LocationExcursionService.class);
    // Three results in a row must register only one battery receiver.
    assertEquals("one battery receiver for three results", 1, batteryReceivers());
    // Supplies a fix through LocationManager; the excursion packet's GPS field comes from it.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    String packet = awaitPacket("the excursion packet", p -> p.contains(";EXC,"));
    // The excursion goes out with sequence number 10000 at the end of the packet.
    assertTrue(packet, packet.matches("RBRES:356938035643809,\\d{14},4,[0-9.]+,0;GPS,1,1,0,52\\.5163,13\\.3777,34\\.0"
        + ";EXC,1,TMP,BLE,3,445566,10,60\\.0;10000\\$"));
    // Sending 10000 leaves the stored sequence at 10001, ready for the next excursion.
    assertEquals("10001", settings.getMaabSequence());
    Wait.until("the excursion kept", () -> NotificationDB.getAll().stream()
        .anyMatch(n -> n.getMessage().equals("Excursion sent : " + packet)));

    // The Dashboard's BLE details sheet lists the shipment's beacons with their last readings.
    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    // A null view is enough to open the BLE details sheet.
    dashboard.detailDialogue(null);
    RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
    // A RecyclerView creates its rows only after measure and layout; without these calls
    // getChildAt(0) would be null.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 1000);
    View row = list.getChildAt(0);
    List<String> shown = new ArrayList<>();
    for (int id : new int[] {R.id.tv_imei, R.id.temp, R.id.pressure, R.id.gas, R.id.light}) {
      shown.add(((TextView) row.findViewById(id)).getText().toString());
    }
    assertEquals(Arrays.asList("445566", "20.05", "1010", "200", "10"), shown);
  }

  /**
   * Counts battery receivers whose class name begins with the service's name, which takes in its
   * nested and anonymous classes.
   */
  private long batteryReceivers() {
    return shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).stream()
        .filter(r -> r.getClass().getName().startsWith(BeeAlarmManagerService.class.getName())).count();
  }

  @Test
  public void theTrackingAndExcursionServicesLetGoOfWhatTheyHoldWhenTheyStop() throws Exception {
    // The thread count is taken before the service is created. Threads end after destroy returns,
    // so the test waits for the count to fall back rather than asserting at once.
    long threads = LocationCoreServiceTest.handlerThreads("LocationCoreThread");
    Robolectric.buildService(LocationExcursionService.class).create().destroy();
    Wait.until("the excursion handler thread to end", () -> LocationCoreServiceTest.handlerThreads("LocationCoreThread") <= threads);

    long loops = LocationCoreServiceTest.handlerThreads("LocationAlarmThread");
    settings.setIsShipmentRunning(true);
    startTracking();
    BleScanner.hear(ScanResults.platform("C0:00:00:44:55:66", ScanResults.sensor("041e05500a280003f200c8") + UUID, -60));
    Wait.until("the battery receiver", () -> batteryReceivers() == 1);
    services.stopAll();
    // destroy runs synchronously inside stopAll, so the battery receiver must be gone right away;
    // the loop thread is waited for instead.
    assertEquals(0, batteryReceivers());
    Wait.until("the tracking loop thread to end", () -> LocationCoreServiceTest.handlerThreads("LocationAlarmThread") <= loops);
  }
}
