/*
 * Tests the tracking service, with Services standing in for the system. The cases are a dashboard
 * launch that reports a position to the stub listener, revival through its AlarmManager alarm, and
 * the location service's foreground restart alarm. They also cover the vehicle motion interval,
 * driven through the activity recognition PendingIntent, and duplicate removal in the scan list.
 * setUp logs in with BLE off and grants location permissions only.
 */
package com.elvovan.maab.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;
import com.elvovan.beacon.libs.ScanResults;
import com.elvovan.maab.DetectedActivitiesIntentService;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.activity.DashboardActivity;
import com.elvovan.maab.host.Fixes;
import com.elvovan.maab.host.Services;
import com.elvovan.maab.host.ServiceCalls;
import com.elvovan.maab.host.Wait;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BeeAlarmManagerServiceTest {
  private final StubServers.Listener listener = new StubServers.Listener(new int[] {30000, 30007}, 30003);
  private final Services services = new Services();
  private final MaabSettings settings = TheApplication.getSettings();
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    listener.start();
    LocationFetchServices.setLastLocation(null); // a static: the process outlives one test here
    settings.setListenerIp("127.0.0.1");
    settings.setDeviceImei("356938035643809");
    settings.setIsLogin(true);
    settings.setBleStatus(false);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION);
  }

  @After
  public void tearDown() {
    services.stopAll();
    listener.stop();
  }

  @Test
  public void aRegisteredDeviceSwitchedOnReportsItsPositionAndTheDashboardShowsThePing() {
    // The fix is simulated before the dashboard starts, so LocationFetchServices has a position to
    // find.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(Fixes.berlin());

    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    // Waits follow the chain: first the location service, then its fix, then the tracking service,
    // then the core service that sends the packet.
    services.await(LocationFetchServices.class);
    Wait.until("the position", () -> LocationFetchServices.getLastLocation() != null);
    services.await(BeeAlarmManagerService.class);
    services.await(LocationCoreService.class);
    Wait.until("the listener to print the packet", () -> !listener.packets().isEmpty());
    String packet = listener.packets().get(0);
    assertTrue(packet, packet.startsWith("RBRES:356938035643809,"));
    // This GPS field comes from Fixes.berlin.
    assertTrue(packet, packet.contains(";GPS,1,1,0,52.5163,13.3777,34,5;"));
    TextView lastPing = dashboard.findViewById(R.id.txt_last_ping);
    // The dashboard must show the last ping the app stored in settings.
    Wait.until("the last ping on the dashboard", () -> lastPing.getText().toString().equals(settings.getLastBlePing()));
  }

  @Test
  public void theAlarmBringsTheTrackingServiceBackAfterItDied() {
    settings.startAlarmService();
    services.await(BeeAlarmManagerService.class);
    // Destroys the service as a process death would; the alarm it scheduled stays in AlarmManager.
    services.stopAll();

    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // Takes the earliest scheduled alarm, which here must be the one that starts the tracking
    // service again.
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    shadowOf(alarms).fireAlarm(alarm);
    services.await(BeeAlarmManagerService.class);
  }

  @Test
  public void theLocationServiceAsksToComeBackAsAForegroundServiceAfterItDied() {
    // One create, one start command and one destroy are enough for the service to schedule its own
    // return.
    Robolectric.buildService(LocationFetchServices.class).create().startCommand(0, 1).destroy();
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // The alarm's PendingIntent must be a foreground-service one.
    assertTrue(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).isForegroundService());
  }

  /** What the recognition service does: the activity, in the PendingIntent the app registered. */
  private void detect(int type, int confidence) throws PendingIntent.CanceledException {
    // FLAG_NO_CREATE returns the existing PendingIntent or null, so a null result means the app
    // never registered for updates. The request code 1 and the intent must match the app's
    // registration.
    PendingIntent registered = PendingIntent.getService(app, 1, new Intent(app, DetectedActivitiesIntentService.class),
        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    assertNotNull("no activity updates requested", registered);
    Intent result = new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, new ActivityRecognitionResult(
        Collections.singletonList(new DetectedActivity(type, confidence))));
    // The fill-in intent adds the recognition result to the registered intent, which is only
    // possible because that PendingIntent is mutable.
    registered.send(app, 0, result);
  }

  @Test
  public void inAVehicleTheMotionIntervalReplacesTheNormalOneUntilFiveMinutesWithoutIt() throws Exception {
    settings.setCommuneModeEnable(true);
    settings.setMotionPeriodicLocationAlarmInterval(120000);
    settings.startAlarmService();
    BeeAlarmManagerService normal = services.await(BeeAlarmManagerService.class);
    // The start work ends after the service is up; a restart while it is pending would be skipped.
    Wait.until("the start work to end", ServiceCalls::trackingStartDone);

    // An IN_VEHICLE reading at 90 confidence must switch the interval to the 120000 ms motion
    // value and restart the service.
    detect(DetectedActivity.IN_VEHICLE, 90);
    Wait.until("the motion interval", () -> {
      services.run();
      return settings.getPeriodicLocationAlarmInterval() == 120000;
    });
    Wait.until("the service restarted", () -> {
      services.run();
      return services.get(BeeAlarmManagerService.class) != null && services.get(BeeAlarmManagerService.class) != normal;
    });

    // System.currentTimeMillis is the machine's clock here: the last vehicle reading is moved back.
    long lastVehicle = settings.getLastIntervalChangeTime();
    // The last vehicle reading now lies 4 minutes back, under the 5 minute limit, so a STILL
    // reading must keep 120000.
    settings.setLastIntervalChangeTime(lastVehicle - Duration.ofMinutes(4).toMillis());
    detect(DetectedActivity.STILL, 100);
    // The test waits for the recognition service to start and then to stop itself. Services.run
    // destroys and drops self-stopped instances, so null means the reading was handled.
    services.await(DetectedActivitiesIntentService.class);
    Wait.until("the reading handled", () -> {
      services.run();
      return services.get(DetectedActivitiesIntentService.class) == null;
    });
    // Runs work the reading posted before the interval is checked.
    ShadowLooper.idleMainLooper();
    assertEquals(120000, settings.getPeriodicLocationAlarmInterval());

    // 6 minutes back is past the 5 minute limit, so the next STILL reading restores the normal
    // 900000 ms and clears the changed flag.
    settings.setLastIntervalChangeTime(lastVehicle - Duration.ofMinutes(6).toMillis());
    detect(DetectedActivity.STILL, 100);
    Wait.until("the normal interval", () -> {
      services.run();
      return settings.getPeriodicLocationAlarmInterval() == 900000;
    });
    assertFalse(settings.isIntervalChanged());
  }

  @Test
  public void theUniqueListKeepsTheDeviceThatFollowsADuplicate() throws Exception {
    ScanResult first = ScanResults.of("C0:00:00:11:22:33", ScanResults.sensor("00"), -60);
    ScanResult next = ScanResults.of("C0:00:00:44:55:66", ScanResults.sensor("00"), -61);
    // From [first, first, next] the result must be [first, next]: the duplicate is dropped and the
    // device after it is kept.
    assertEquals(Arrays.asList(first, next),
        new BeeAlarmManagerService().getUniqueList(new ArrayList<>(Arrays.asList(first, first, next))));
  }
}
