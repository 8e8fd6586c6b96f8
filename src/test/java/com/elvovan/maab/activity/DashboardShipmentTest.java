/*
 * Exercises the Dashboard's shipment flow under Robolectric against a local portal server that
 * serves a temporary copy of a shipment JSON file, and against the secondary Firebase realtime
 * database. Before each test, setUp copies the file, starts the portal and points the settings at
 * it, grants location permissions, and empties both the account's realtime node and the Room
 * shipment store. tearDown stops the portal and deletes the copy. Tests drive the screen, start
 * the services the app asked for by hand, and inject server alerts with writeAlert. They then read
 * the results back through the view helpers, the Room store (stored, status), WorkManager (work),
 * the webhook list and the "Logger" log tag. Most results arrive asynchronously, so each check
 * waits with Wait.until instead of asserting at once.
 */
package com.elvovan.maab.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.NotificationDB;
import com.elvovan.maab.db.shipment.ShipmentDBHelper;
import com.elvovan.maab.fcm.MyFirebaseMessagingService;
import com.elvovan.maab.host.Dialogs;
import com.elvovan.maab.host.RealtimeDatabase;
import com.elvovan.maab.host.Screens;
import com.elvovan.maab.host.Wait;
import com.elvovan.maab.model.shipment.DriverData;
import com.elvovan.maab.model.shipment.ShipmentData;
import com.elvovan.maab.model.shipment.Waypoint;
import com.elvovan.maab.model.shipment.WaypointStatus;
import com.elvovan.maab.service.ShipmentService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubservers.StubServers;

/** The Dashboard's shipment (J6-J9, push START_SHIPMENT) against the portal and database stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DashboardShipmentTest {
  /**
   * The template shipment; every test works on its own temporary copy, so a test can delete or
   * restore the copy without touching this file.
   */
  private static final Path EXAMPLE = Paths.get("stubs/servers/shipment.json");
  /** Where the example shipment's alerts live, without the date key. */
  private static final String ACCOUNT = "c9e07b12-6d4a-4e3f-8a25-0b7f13d9e6c4";
  /**
   * Appended after the account and a date segment; reads use settings.getCurrentDate() for that
   * segment, while writeAlert uses a fixed one.
   */
  private static final String ALERTS = "/alerts/a41d7c3e-58b2-4f0e-b9c6-71e2d4a0f395/6f1c2a9e-3b7d-4c58-9e41-2d0a7b5c8e13";
  /**
   * One application, settings object and database reference serve all tests in the class; setUp
   * resets the shared stores before each test.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final MaabSettings settings = TheApplication.getSettings();
  /**
   * A separate helper over the app's Room database, used only to clear and read back the stored
   * shipment.
   */
  private final ShipmentDBHelper room = new ShipmentDBHelper(app);
  /**
   * Root of the secondary Firebase app's database; tests write alerts under it, and the app reacts
   * to them.
   */
  private final DatabaseReference database =
      FirebaseDatabase.getInstance(FirebaseApp.getInstance(TheApplication.SECONDARY_FIREBASE)).getReference();
  /**
   * Both fields are replaced in each setUp and released in tearDown.
   */
  private Path shipmentFile;
  private StubServers.Portal portal;

  @Before
  public void setUp() throws Exception {
    // A fresh temporary file per test, so edits made by one test never reach the next.
    shipmentFile = Files.createTempFile("shipment", ".json");
    Files.copy(EXAMPLE, shipmentFile, StandardCopyOption.REPLACE_EXISTING);
    // Port 0 is passed in, and the port actually used is read back with portal.port() for the
    // portal URL.
    portal = new StubServers.Portal(0, shipmentFile);
    portal.start();
    settings.setPortalUrl("http://127.0.0.1:" + portal.port());
    settings.setDeviceImei("356938035643809");
    // Granted before any screen opens, so no test stops at a permission request.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION);
    // The realtime database and the Room database live as long as the process: start empty.
    database.child(ACCOUNT).setValue(null, null);
    // deleteCurrentShipment reports completion through a callback; the one-element array lets the
    // lambda set a flag that Wait.until then polls.
    boolean[] cleared = new boolean[1];
    room.deleteCurrentShipment(() -> {
      cleared[0] = true;
      return null;
    });
    // Blocking here means no test starts while a previous test's shipment is still stored.
    Wait.until("an empty shipment store", () -> cleared[0]);
  }

  @After
  public void tearDown() throws Exception {
    // Runs after every test, including those that already stopped the portal themselves.
    portal.stop();
    Files.deleteIfExists(shipmentFile);
  }

  /**
   * setup() takes the activity through create, start and resume; the method returns only once the
   * shipment card is visible, so callers can read shipment fields right away.
   */
  private DashboardActivity openDashboard() {
    // Every call builds a new activity instance.
    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    Wait.until("the shipment card", () -> dashboard.findViewById(R.id.petnet_lay).getVisibility() == View.VISIBLE);
    return dashboard;
  }

  /**
   * Casts to TextView, so it only works for ids whose view is a TextView.
   */
  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /**
   * Checks the view's own visibility flag only, so a VISIBLE child inside a GONE parent still
   * counts as shown.
   */
  private static boolean shown(View root, int id) {
    return root.findViewById(id).getVisibility() == View.VISIBLE;
  }

  /** The journey's waypoint rows as the user reads them: the name, then the marks shown. */
  private static List<String> rows(Dialog journey) {
    // Each child of waypoint_layout is one row, and each row becomes a string such as "Central
    // Depot (DEPOT-A) | upcoming | bluetooth".
    ViewGroup list = journey.findViewById(R.id.waypoint_layout);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      StringBuilder s = new StringBuilder(text(row, R.id.name));
      // Marks are appended in a fixed order (upcoming, entered, scanned, bluetooth, confirmed),
      // and the expected strings in the tests follow that order.
      if (shown(row, R.id.textView15)) s.append(" | upcoming");
      if (shown(row, R.id.enter_lay)) s.append(" | entered ").append(text(row, R.id.enter_time));
      if (shown(row, R.id.scanned_lay)) s.append(" | scanned ").append(text(row, R.id.scanned_time));
      if (shown(row, R.id.bluetooth_lay)) s.append(" | bluetooth");
      if (shown(row, R.id.confirm_tick_lay)) s.append(" | confirmed");
      rows.add(s.toString());
    }
    return rows;
  }

  /** The journey's summary under the rows: state, time, stop, service time, then the case ids. */
  private static List<String> summary(Dialog journey) {
    // Hidden summary texts are skipped, so the list length varies: a pending journey yields two
    // texts before the case ids, a reached one yields four.
    List<String> texts = new ArrayList<>();
    for (int id : new int[] {R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9}) {
      if (shown(journey.getWindow().getDecorView(), id)) texts.add(text(journey.getWindow().getDecorView(), id));
    }
    // The case ids follow the state texts, one per child of case_layout.
    ViewGroup cases = journey.findViewById(R.id.case_layout);
    for (int i = 0; i < cases.getChildCount(); i++) texts.add(text(cases.getChildAt(i), R.id.case_counts));
    return texts;
  }

  /**
   * fetchShipmentData answers through a callback; the arrays carry the result and a done flag out
   * of it, and the wait blocks until the callback has run.
   */
  private ShipmentData stored() {
    ShipmentData[] data = new ShipmentData[1];
    boolean[] done = new boolean[1];
    room.fetchShipmentData(d -> {
      data[0] = d;
      done[0] = true;
      return null;
    });
    Wait.until("the stored shipment", () -> done[0]);
    return data[0];
  }

  /**
   * Reads the store again on every call, so a Wait.until that polls status(...) sees each new
   * write.
   */
  private WaypointStatus status(String waypoint) {
    for (Waypoint w : stored().getWaypoints()) if (w.getWaypointName().equals(waypoint)) return w.getStatus();
    // Throws when no stored waypoint has that name, which fails the calling wait or test.
    throw new AssertionError("no waypoint " + waypoint);
  }

  /** The next of the given service among the intents the app started (or stopped) services with. */
  private static Intent next(Supplier<Intent> intents, Class<?> service) {
    // Each call to the supplier consumes one recorded intent; intents for other services are
    // skipped and cannot be seen again, and null means none was left.
    for (Intent intent = intents.get(); intent != null; intent = intents.get()) {
      if (intent.getComponent().getClassName().equals(service.getName())) return intent;
    }
    return null;
  }

  /**
   * Blocks on the future and rethrows any failure as an AssertionError, so the lambdas passed to
   * Wait.until need not declare exceptions; the unique work name is the waypoint name.
   */
  private List<WorkInfo> work(String uniqueName) {
    try {
      return WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /**
   * The user's pull: SwipeRefreshLayout hands a pull that went far enough to the listener the app
   * set; the host draws no frames to play the spinner, so the pull is handed over here.
   */
  private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
    // The assertion comes first so that a pull on a disabled layout fails the test instead of
    // calling the listener anyway.
    assertTrue(layout.isEnabled());
    // mListener is a private field of SwipeRefreshLayout; it is read by reflection because the
    // listener has no public getter.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
  }

  @Test
  public void theShipmentIsFetchedStoredAndShownWithItsJourneyAndAPullFetchesItAgain() throws Exception {
    // The departure text is compared against the app's own date formatter, so the expected text
    // follows the settings' formatting.
    DashboardActivity dashboard = openDashboard();
    View screen = dashboard.getWindow().getDecorView();
    assertEquals("Cold chain run 0115", text(screen, R.id.ship_name));
    assertEquals(settings.getCompleteDateFromMillisec(1768464000000L), text(screen, R.id.departure));
    // lottie_anim is the start button; before any start it must be visible.
    assertTrue(shown(screen, R.id.lottie_anim));

    SwipeRefreshLayout pull = dashboard.findViewById(R.id.srl_dashboard);
    // The layout is disabled while the fetch runs and enabled again when it is stored, and the
    // wait below relies on that switch.
    pullToRefresh(pull);
    assertFalse(pull.isEnabled());
    Wait.until("the shipment fetched and stored again", pull::isEnabled);

    // Read after the second fetch; the two depot waypoints share stop 1 and carry the same two
    // cases.
    ShipmentData data = stored();
    assertEquals(new DriverData("Ana Ruiz", "Truck 12"), data.getDriverData());
    List<String> waypoints = new ArrayList<>();
    for (Waypoint w : data.getWaypoints()) {
      // Each line reads as stop number, status name, beacon IMEI, then the cases' toString.
      waypoints.add(w.getStopNo() + " " + w.getStatus().getWaypointName() + " " + w.getBeaconImei() + " " + w.getCases());
    }
    assertEquals(Arrays.asList(
        "1 Central Depot (DEPOT-A) A0B101 [Cases(caseId=CASE-1001, productDetail=Insulin pens, 2-8 C),"
            + " Cases(caseId=CASE-1002, productDetail=Vaccines, 2-8 C)]",
        "1 Central Depot (DEPOT-B) A0B102 [Cases(caseId=CASE-1001, productDetail=Insulin pens, 2-8 C),"
            + " Cases(caseId=CASE-1002, productDetail=Vaccines, 2-8 C)]",
        "2 North Pharmacy (NPH-1) A0B201 [Cases(caseId=CASE-1001, productDetail=Insulin pens, 2-8 C)]",
        "3 East Clinic (ECL-1) A0B301 [Cases(caseId=CASE-1002, productDetail=Vaccines, 2-8 C)]"), waypoints);

    // In a pending journey only the first waypoint is marked upcoming, and every waypoint shows
    // the bluetooth mark.
    Dialog journey = Dialogs.openJourney(dashboard);
    assertEquals(Arrays.asList("Central Depot (DEPOT-A) | upcoming | bluetooth", "Central Depot (DEPOT-B) | bluetooth",
        "North Pharmacy (NPH-1) | bluetooth", "East Clinic (ECL-1) | bluetooth"), rows(journey));
    assertEquals(Arrays.asList("Next", "Central Depot (DEPOT-A)", "CASE-1001", "CASE-1002"), summary(journey));
    // The printed texts and PNG files are output for inspection only; nothing is asserted on them.
    System.out.println("SCREEN Dashboard, shipment card");
    Screens.printTexts(dashboard.findViewById(R.id.petnet_lay));
    Screens.writePng(screen, "dashboard-shipment");
    System.out.println("SCREEN journey dialog");
    Screens.printTexts(journey.getWindow().getDecorView());
    Screens.writePng(journey.getWindow().getDecorView(), "journey-dialog-pending");
  }

  @Test
  public void aPortalThatCannotBeReachedShowsTheAppsDialog() {
    // Stopping the portal before the screen opens makes the first fetch fail.
    portal.stop();
    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    Wait.until("the error dialog", () -> Dialogs.latestMessage() != null);
    System.out.println("DIALOG " + Dialogs.latestMessage());
    // The error message names the portal's host and port; port() is still read after stop.
    assertTrue(Dialogs.latestMessage().contains("127.0.0.1:" + portal.port()));
    assertFalse(shown(dashboard.getWindow().getDecorView(), R.id.petnet_lay));
    // The layout stays enabled, so the user can pull to try again.
    assertTrue(((SwipeRefreshLayout) dashboard.findViewById(R.id.srl_dashboard)).isEnabled());
  }

  @Test
  public void theStartButtonStartsTheShipmentWithTheTokenThePortalRenews() {
    DashboardActivity dashboard = openDashboard();
    View start = dashboard.findViewById(R.id.lottie_anim);
    // The click shows a ProgressDialog and hides the button until the start resolves.
    start.performClick();
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertEquals("Starting shipment...", shadowOf(progress).getMessage());
    assertEquals(View.GONE, start.getVisibility());

    // Robolectric records started services without running them, so the test builds
    // ShipmentService from the intent the activity sent and delivers startCommand by hand.
    Robolectric.buildService(ShipmentService.class, next(shadowOf(app)::getNextStartedService, ShipmentService.class))
        .create().startCommand(0, 1);
    Wait.until("the start result", () -> "Shipment start successfully!!".equals(ShadowToast.getTextOfLatestToast()));
    System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    assertFalse(progress.isShowing());
    assertEquals(View.GONE, start.getVisibility());
    // The file's token is refused (403); the start went through with the one the refresh gave.
    assertTrue(stored().getAccessToken().matches("[0-9a-f]{48}"));
  }

  @Test
  public void withoutAnAnswerWithinSixtySecondsTheStartIsGivenUpAndTheButtonComesBack() {
    DashboardActivity dashboard = openDashboard();
    View start = dashboard.findViewById(R.id.lottie_anim);
    start.performClick();
    Dialog progress = ShadowDialog.getLatestDialog();
    // The service intent is consumed but never run, so no answer ever comes back.
    assertNotNull(next(shadowOf(app)::getNextStartedService, ShipmentService.class));

    // After 59 seconds the button is still hidden; one more second crosses the 60-second limit,
    // which brings the button back, closes the dialog, shows the toast and stops the service.
    ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
    assertEquals(View.GONE, start.getVisibility());
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(View.VISIBLE, start.getVisibility());
    assertFalse(progress.isShowing());
    assertEquals("Its taking longer than usual, check network and try again.", ShadowToast.getTextOfLatestToast());
    // getNextStoppedService returns intents the app passed to stopService.
    assertNotNull(next(shadowOf(app)::getNextStoppedService, ShipmentService.class));
  }

  @Test
  public void aStartThatCannotReachThePortalIsReportedAndTheServiceStops() {
    // The portal is stopped after the click but before the service runs, so the service's own
    // request is the one that fails.
    openDashboard().findViewById(R.id.lottie_anim).performClick();
    portal.stop();
    ShipmentService service = Robolectric.buildService(ShipmentService.class,
        next(shadowOf(app)::getNextStartedService, ShipmentService.class)).create().startCommand(0, 1).get();
    Wait.until("the failure", () -> "Something went wrong!!".equals(ShadowToast.getTextOfLatestToast()));
    // isStoppedBySelf is true only when the service called stopSelf.
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void acceptAndRejectInTheJourneyWriteAlertsKeepNotificationsAndRedrawIt() {
    // Waypoint 0 offers accept and waypoint 1 offers reject; accept adds the confirmed mark at
    // once.
    Dialog journey = Dialogs.openJourney(openDashboard());
    ViewGroup list = journey.findViewById(R.id.waypoint_layout);
    View accept = list.getChildAt(0).findViewById(R.id.accept_icon);
    assertTrue(accept.isShown() && list.getChildAt(1).findViewById(R.id.reject_icon).isShown());
    accept.performClick();
    assertEquals("Central Depot (DEPOT-A) | upcoming | bluetooth | confirmed", rows(journey).get(0));
    // Runs the main looper's work for one second before the second click.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    list.getChildAt(1).findViewById(R.id.reject_icon).performClick();

    // The TreeMap orders the alerts by key, so the written list has a fixed order whatever order
    // the database returns.
    @SuppressWarnings("unchecked")
    Map<String, Map<String, Object>> alerts = new TreeMap<>(
        (Map<String, Map<String, Object>>) RealtimeDatabase.read(ACCOUNT + "/" + settings.getCurrentDate() + ALERTS));
    List<String> written = new ArrayList<>();
    for (Map<String, Object> alert : alerts.values()) {
      // is_acknowledge is read as a Number, because the database may return it as a Long rather
      // than an Integer.
      written.add(alert.get("event") + " " + alert.get("priority") + " " + ((Number) alert.get("is_acknowledge")).intValue()
          + " " + alert.get("text"));
    }
    assertEquals(Arrays.asList(
        "ARRIVED_AT_LOCATION LOW 0 Driver Ana Ruiz arrived at correct delivery door for Central Depot (DEPOT-A).",
        "NEVER_ARRIVED_AT_LOCATION HIGH 0 Driver Ana Ruiz never arrived at correct delivery door for Central Depot (DEPOT-B)."),
        written);
    // Only the first two stored notifications are compared: the reject's message first, then the
    // accept's.
    List<String> kept = new ArrayList<>();
    for (NotificationDB n : NotificationDB.getAll()) kept.add(n.isReceived() + " " + n.getMessage());
    assertEquals(Arrays.asList(
        "false Driver Ana Ruiz never arrived at correct delivery door for Central Depot (DEPOT-B).",
        "false Driver Ana Ruiz arrived at correct delivery door for Central Depot (DEPOT-A)."), kept.subList(0, 2));
    System.out.println("DATABASE " + ACCOUNT + "/" + settings.getCurrentDate() + ALERTS + " " + alerts.keySet());
    System.out.println("SCREEN journey dialog after accept / reject");
    Screens.printTexts(journey.getWindow().getDecorView());
  }

  /**
   * Defaults to the North Pharmacy waypoint, NPH-1.
   */
  private void writeAlert(String key, String event, long arrival, long departure) {
    writeAlert(key, event, arrival, departure, "North Pharmacy", "NPH-1");
  }

  /**
   * Builds the alert shape the app reads: the waypoint is nested under shipment_data, and
   * beacon_imei and stop_no stay fixed whatever name is passed.
   */
  private void writeAlert(String key, String event, long arrival, long departure, String name, String beacon) {
    Map<String, Object> waypoint = new HashMap<>();
    waypoint.put("waypoint_name", name);
    waypoint.put("beacon_name", beacon);
    waypoint.put("beacon_imei", "A0B201");
    waypoint.put("stop_no", 2);
    waypoint.put("actual_arrival", arrival);
    waypoint.put("actual_departure", departure);
    Map<String, Object> shipment = new HashMap<>();
    shipment.put("shipment_uuid", "6f1c2a9e-3b7d-4c58-9e41-2d0a7b5c8e13");
    shipment.put("waypoint", waypoint);
    Map<String, Object> alert = new HashMap<>();
    alert.put("alert_uuid", key);
    alert.put("event", event);
    // reported_on is the later of the two times; for arrival 1768467600 and departure 0 it is
    // 1768467600.
    alert.put("reported_on", Math.max(arrival, departure));
    alert.put("text", event + " North Pharmacy");
    alert.put("shipment_data", shipment);
    // Written under a fixed date segment with no completion listener; tests wait on the app's
    // reaction instead.
    database.child(ACCOUNT + "/2026-01-15" + ALERTS + "/" + key).setValue(alert, null);
  }

  @Test
  public void anAlertTheServerWritesSetsTheWaypointStateStartsItsWorkAndShowsOnTheDashboard() throws Exception {
    DashboardActivity dashboard = openDashboard();
    // The dashboard has signed in to the secondary Firebase app by the time the card shows.
    assertNotNull(FirebaseAuth.getInstance(FirebaseApp.getInstance(TheApplication.SECONDARY_FIREBASE)).getCurrentUser());
    // Waits until the app logs that the alert feed finished its first load, so the alert written
    // next reaches the app after that load.
    Wait.until("the alert feed", () -> logged("DDSFirebase : Final load") > 0);

    writeAlert("1768467600000", "WAYPOINT_REACHED", 1768467600L, 0L);
    // A WAYPOINT_REACHED alert sets the entry time and queues unique work named after the
    // waypoint.
    Wait.until("the entry", () -> status("North Pharmacy (NPH-1)").getEntryTime() != 0);
    Wait.until("the waypoint work", () -> !work("North Pharmacy (NPH-1)").isEmpty());
    assertEquals(WorkInfo.State.ENQUEUED, work("North Pharmacy (NPH-1)").get(0).getState());
    Dialog journey = Dialogs.openJourney(dashboard);
    // The entry time is the server's arrival or the device's clock, whichever of the app's two
    // writers comes last.
    String row = rows(journey).get(2);
    // The time format is checked, but not the exact time.
    assertTrue(row, row.matches("North Pharmacy \\(NPH-1\\) \\| entered \\d\\d:\\d\\d [AP]M \\| bluetooth"));
    String entered = row.split(" \\| ")[1].substring("entered ".length());
    // A reached journey shows state, entry time, stop, a service time of "15 minutes", then that
    // stop's one case id.
    assertEquals(Arrays.asList("Reached", entered, "North Pharmacy (NPH-1)", "15 minutes", "CASE-1001"), summary(journey));
    System.out.println("SCREEN journey dialog after WAYPOINT_REACHED");
    Screens.printTexts(journey.getWindow().getDecorView());
    Screens.writePng(journey.getWindow().getDecorView(), "journey-dialog");

    // WAYPOINT_EXITED sets the exit time of the same waypoint.
    writeAlert("1768468500000", "WAYPOINT_EXITED", 1768467600L, 1768468500L);
    Wait.until("the exit", () -> status("North Pharmacy (NPH-1)").getExitTime() != 0);
  }

  @Test
  public void aClosedDashboardNoLongerHandlesTheShipmentsEvents() {
    // The first dashboard loads its feed and is then destroyed before a second one opens.
    ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class).setup();
    Wait.until("the alert feed", () -> logged("DDSFirebase : Final load") > 0);
    screen.pause().stop().destroy();
    openDashboard();
    // A count of two means the second dashboard has loaded its own feed.
    Wait.until("the new alert feed", () -> logged("DDSFirebase : Final load") > 1);
    writeAlert("1768469400000", "SHIPMENT_DONE", 1768467600L, 1768468500L);
    Wait.until("the event", () -> logged("Handling SHIPMENT_DONE event.") > 0);
    // Both messages appear exactly once, so the destroyed dashboard no longer handled the event.
    assertEquals(1, logged("WaypointWorker : Event Name : SHIPMENT_DONE"));
    assertEquals(1, logged("Handling SHIPMENT_DONE event."));
  }

  /**
   * Counts exact message matches under the "Logger" tag.
   */
  private static long logged(String message) {
    return ShadowLog.getLogsForTag("Logger").stream().filter(log -> log.msg.equals(message)).count();
  }

  @Test
  public void hasNotArrivedAlertsAreCountedAndAnEnteredWaypointKeepsItsEntryAndGetsItsWorkBack() {
    // Both alerts are written before the dashboard opens, so they arrive through the feed's first
    // load.
    String pharmacy = "North Pharmacy (NPH-1)";
    writeAlert("1768467600000", "WAYPOINT_REACHED", 1768467600L, 0L);
    writeAlert("1768468500000", "HAS_NOT_ARRIVED_AT_LOCATION", 1768467600L, 0L);
    openDashboard();
    Wait.until("the waypoint work", () -> !work(pharmacy).isEmpty());
    // Each HAS_NOT_ARRIVED_AT_LOCATION alert raises the scan count by one: the first gives 1, the
    // one written later gives 2.
    Wait.until("the first count", () -> status(pharmacy).getScanCounts() == 1);
    writeAlert("1768469400000", "HAS_NOT_ARRIVED_AT_LOCATION", 1768467600L, 0L);
    Wait.until("the second count", () -> status(pharmacy).getScanCounts() == 2);
    // The counted alerts leave the earlier entry time in place.
    assertNotEquals(0L, status(pharmacy).getEntryTime());
  }

  @Test
  public void afterAPullAlertsWrittenTogetherEachReachTheWaypointsOnce() throws Exception {
    DashboardActivity dashboard = openDashboard();
    // Feed loads are counted: 1 after opening, 2 after the pull.
    Wait.until("the alert feed", () -> logged("DDSFirebase : Final load") == 1);
    pullToRefresh(dashboard.findViewById(R.id.srl_dashboard));
    Wait.until("the alert feed again", () -> logged("DDSFirebase : Final load") == 2);
    writeAlert("1768467600000", "WAYPOINT_REACHED", 1768467600L, 0L);
    writeAlert("1768471200000", "WAYPOINT_REACHED", 1768471200L, 0L, "East Clinic", "ECL-1");
    Wait.until("both waypoints' work", () -> !work("North Pharmacy (NPH-1)").isEmpty() && !work("East Clinic (ECL-1)").isEmpty());
    // Exactly one "newly loaded" line for the first key, so the feed set up again by the pull
    // delivers it once.
    assertEquals(1, logged("DDSFirebase : 1768467600000 is newly loaded"));
  }

  /** The waypoint work's alerts as the webhook stand-in got them: priority, then text. */
  private List<String> webhookAlerts() {
    // The regex pulls the priority and the text out of each webhook body, giving "MEDIUM Driver
    // ..."; a body that does not match is kept as it is.
    List<String> alerts = new ArrayList<>();
    for (String alert : portal.webhookAlerts()) {
      alerts.add(alert.replaceAll(".*\"priority\":\"(\\w+)\".*\"text\":\"([^\"]*)\".*", "$1 $2"));
    }
    return alerts;
  }

  @Test
  public void theWaypointWorkRaisesHasNotArrivedAlertsEachServiceTimeAndANeverArrivedAlertAtTheExit() throws Exception {
    DashboardActivity dashboard = openDashboard();
    Wait.until("the alert feed", () -> logged("DDSFirebase : Final load") > 0);
    Dialog journey = Dialogs.openJourney(dashboard);
    String pharmacy = "North Pharmacy (NPH-1)";
    String hasNotArrived = "MEDIUM Driver Ana Ruiz hasn't arrived at correct delivery door for " + pharmacy + ".";

    writeAlert("1768467600000", "WAYPOINT_REACHED", 1768467600L, 0L);
    // Each pass waits for the waypoint work to be ENQUEUED, marks its initial delay as met so it
    // runs now, then expects one more webhook alert.
    for (int check = 1; check <= 3; check++) {
      // A final copy of the loop counter for the lambdas.
      int alerts = check;
      Wait.until("the check after the service time", () -> !work(pharmacy).isEmpty()
          && work(pharmacy).get(0).getState() == WorkInfo.State.ENQUEUED);
      WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work(pharmacy).get(0).getId());
      Wait.until("the has-not-arrived alert", () -> portal.webhookAlerts().size() == alerts);
      assertEquals(hasNotArrived, webhookAlerts().get(check - 1));
      // The dashboard alert counts 15 minutes per check: check 2 gives "30 minutes have already
      // passed."
      Wait.until("the alert on the dashboard", () -> Dialogs.journeyAlert(journey)
          .endsWith(15 * alerts + " minutes have already passed."));
    }
    // The third check reaches the scan count of 3 and queues no further one.
    Wait.until("the checks to end", () -> work(pharmacy).get(0).getState().isFinished());
    // The exit after the checks raises the fourth, HIGH-priority alert.
    writeAlert("1768468500000", "WAYPOINT_EXITED", 1768467600L, 1768468500L);
    Wait.until("the never-arrived alert", () -> portal.webhookAlerts().size() == 4);
    assertEquals("HIGH Driver Ana Ruiz never arrived at correct delivery door for " + pharmacy + ".", webhookAlerts().get(3));

    // The database holds the same four alerts: in key order, three MEDIUM then one HIGH.
    @SuppressWarnings("unchecked")
    Map<String, Map<String, Object>> written = new TreeMap<>(
        (Map<String, Map<String, Object>>) RealtimeDatabase.read(ACCOUNT + "/" + settings.getCurrentDate() + ALERTS));
    List<String> events = new ArrayList<>();
    for (Map<String, Object> alert : written.values()) events.add(alert.get("priority") + " " + alert.get("event"));
    assertEquals(Arrays.asList("MEDIUM HAS_NOT_ARRIVED_AT_LOCATION", "MEDIUM HAS_NOT_ARRIVED_AT_LOCATION",
        "MEDIUM HAS_NOT_ARRIVED_AT_LOCATION", "HIGH NEVER_ARRIVED_AT_LOCATION"), events);
    List<String> shown = new ArrayList<>();
    // Three notifications carry the has-not-arrived title and one carries the never-arrived title.
    for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      shown.add(n.extras.getString(Notification.EXTRA_TITLE));
    }
    assertEquals(3, Collections.frequency(shown, "Driver hasn't arrived at correct delivery door"));
    assertTrue(shown.toString(), shown.contains("Driver never arrived at correct delivery door"));
    System.out.println("DATABASE " + ACCOUNT + "/" + settings.getCurrentDate() + ALERTS + " " + written.keySet());
  }

  @Test
  public void aStartShipmentPushFetchesAndStoresTheShipmentAndTheDashboardShowsIt() throws Exception {
    // With the file deleted, the first fetch finds no shipment; the card stays hidden once the
    // progress bar goes.
    Files.delete(shipmentFile);
    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    Wait.until("the first fetch", () -> !shown(dashboard.getWindow().getDecorView(), R.id.pbDashboard));
    assertFalse(shown(dashboard.getWindow().getDecorView(), R.id.petnet_lay));

    // The file is restored before the push, so the fetch the push triggers finds the shipment.
    Files.copy(EXAMPLE, shipmentFile);
    Map<String, String> data = new HashMap<>();
    data.put("event_type", "START_SHIPMENT");
    data.put("title", "New shipment");
    data.put("message", "Cold chain run 0115 is ready to start");
    // The messaging service is built without running it; onMessageReceived is called directly with
    // data-only content.
    MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    push.onMessageReceived(new RemoteMessage.Builder("maab@fcm.googleapis.com").setData(data).build());

    // The already open dashboard shows the card with no pull, and the store now holds four
    // waypoints.
    Wait.until("the shipment card", () -> shown(dashboard.getWindow().getDecorView(), R.id.petnet_lay));
    assertEquals("Cold chain run 0115", text(dashboard.getWindow().getDecorView(), R.id.ship_name));
    assertEquals(4, stored().getWaypoints().size());
    System.out.println("SCREEN Dashboard after the START_SHIPMENT push");
    Screens.printTexts(dashboard.findViewById(R.id.petnet_lay));
  }
}
