/*
 * Works the settings screen the way a user does, tapping views found by their visible text or id,
 * then checks what each tap wrote into the shared settings and what it started, stopped or
 * scheduled. Every test opens the screen logged in, with a number and with tracking started.
 * Helpers read back the heartbeat job in WorkManager, the time-window alarms held by the
 * AlarmManager shadow, a time picker, and the bottom sheets that take one value. The tests cover
 * the service switches, the BLE, motion and time-window choices, manual values and links, the
 * sheets' input checks, and the cache, test-message and log-file actions.
 */
package com.elvovan.maab.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.host.Dialogs;
import com.elvovan.maab.host.ServiceCalls;
import com.elvovan.maab.host.Wait;
import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.service.ClearLogWorker;
import com.elvovan.maab.service.LocationCacheSyncService;
import com.elvovan.maab.service.LocationCoreService;
import com.elvovan.maab.util.Logger;
import java.io.File;
import java.nio.file.Files;
import com.elvovan.maab.service.BeeAlarmManagerService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J10: the Settings screen's controls and handlers, as the user works them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
  /**
   * The Robolectric application, used for permissions, WorkManager and the AlarmManager shadow.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final MaabSettings settings = TheApplication.getSettings();
  private SettingActivity screen;

  @Before
  public void openSettings() {
    // Set before the activity is built, so the screen opens as it does for a registered user.
    settings.setIsLogin(true);
    settings.setEdgeNumber("+4915112345678");
    // Tracking runs, as the Dashboard starts it.
    settings.startAlarmService();
    screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    // Runs after both the tracking start and the screen's creation, before any test looks at
    // started or stopped services.
    ServiceCalls.settle();
  }

  /** Taps the view that shows this text, as the user does. */
  private void tap(String text) {
    ArrayList<View> found = new ArrayList<>();
    // Android matches displayed text as a case-insensitive substring, so a text shared by several
    // views taps whichever comes first in the window's view order.
    screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    assertFalse("no view shows " + text, found.isEmpty());
    found.get(0).performClick();
    // Runs the work the click posted to the main thread before the test checks its effects.
    ShadowLooper.idleMainLooper();
  }

  /**
   * Scheduled means the unique work named here has an entry whose state is not finished;
   * succeeded, failed and cancelled all count as not scheduled. get() blocks on the future.
   */
  private boolean heartbeatScheduled() throws Exception {
    List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("heartbeat-periodic-worker").get();
    return !work.isEmpty() && !work.get(0).getState().isFinished();
  }

  @Test
  public void serviceControlsChangeTheirSettingsAndRestartOrStopTheService() throws Exception {
    // The heartbeat is already scheduled when the screen opens.
    assertTrue(heartbeatScheduled());
    // The switch starts on, so this first tap turns the service off, stops the alarm service and
    // cancels the heartbeat.
    tap("MaaB service on");
    assertFalse(settings.isMaaBOn());
    assertTrue(ServiceCalls.stopped().contains(BeeAlarmManagerService.class.getName()));
    assertFalse(heartbeatScheduled());
    tap("MaaB service on");
    assertTrue(settings.isMaaBOn());
    // BLE scanning is on and Bluetooth off: Android asks the user to turn it on, who agrees.
    Intent askBluetooth = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, askBluetooth.getAction());
    // The answer to the Bluetooth prompt is delivered before the restart is awaited, since the
    // restart follows that answer.
    shadowOf(screen).receiveResult(askBluetooth, Activity.RESULT_OK, null);
    ServiceCalls.awaitTrackingRestart();
    assertTrue(heartbeatScheduled());

    // Choosing this scan type hides the UDP box, which shows again for the other type below.
    screen.findViewById(R.id.loco_rb).performClick();
    assertTrue(settings.isLocoScan());
    ServiceCalls.awaitTrackingRestart();
    assertEquals(View.GONE, screen.findViewById(R.id.udp_check).getVisibility());
    screen.findViewById(R.id.elvovan_rb).performClick();
    assertFalse(settings.isLocoScan());
    // Ticking UDP stores the server type as "udp".
    screen.findViewById(R.id.udp_check).performClick();
    assertEquals("udp", settings.getSendServerType());
    ServiceCalls.settle();

    // Auto sync starts on, so this tap turns it off and tracking restarts.
    tap("Auto cache sync");
    assertFalse(settings.isAutoCacheSyncEnabled());
    ServiceCalls.awaitTrackingRestart();

    // BLE is on at this point, so the tap turns it off.
    tap("BLE scan");
    assertFalse(settings.isBleOn());
    ServiceCalls.awaitTrackingRestart();
  }

  @Test
  public void bleMotionAndTimeWindowChoices() {
    // BLE is turned off before a fresh screen is built, so the next tap switches it on and opens
    // the message type dialog.
    settings.setBleStatus(false);
    screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    tap("BLE scan");
    // Back on the message type dialog counts as Cancel: the switch goes back off.
    ShadowDialog.getLatestDialog().cancel();
    ShadowLooper.idleMainLooper();
    assertFalse(((CompoundButton) screen.findViewById(R.id.beacon_cb)).isChecked());
    tap("BLE scan");
    AlertDialog type = (AlertDialog) ShadowDialog.getLatestDialog();
    // Picks the first item in the list, which is stored as "SN" once confirmed.
    type.getListView().performItemClick(null, 0, 0);
    type.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("SN", settings.getBleSendType());
    assertTrue(settings.isBleOn());

    // Granted so motion mode can be switched on without a permission prompt.
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    ServiceCalls.settle();
    screen.findViewById(R.id.motion_rb_yes).performClick();
    assertTrue(settings.isCommuneModeEnable());
    ServiceCalls.awaitTrackingRestart();
    // Motion and time window exclude each other: with motion on, "Yes" is refused with a toast and
    // the window stays off.
    screen.findViewById(R.id.tw_rb_yes).performClick();
    assertEquals("Please Unselect In Motion", ShadowToast.getTextOfLatestToast());
    assertFalse(settings.isTimeWindowEnable());
    screen.findViewById(R.id.motion_rb_no).performClick();
    assertFalse(settings.isCommuneModeEnable());

    // No window saved yet: the editor opens; the start is picked on a clock, the length on a dial.
    screen.findViewById(R.id.tw_rb_yes).performClick();
    Dialog editor = ShadowDialog.getLatestDialog();
    // The start field takes a clock time; the end field is given a length of 2 h 30 min, not an
    // end time.
    pickTime(editor.findViewById(R.id.start_time), 8, 0);
    pickTime(editor.findViewById(R.id.end_time), 2, 30);
    ((TextView) editor.findViewById(R.id.min_input)).setText("5");
    editor.findViewById(R.id.apply).performClick();
    assertTrue(settings.isTimeWindowEnable());
    // The start keeps the picker's two-digit hour, "08:00", while the length is stored as "2:30",
    // unpadded.
    assertEquals("08:00", settings.getWakeupDurationStartTime());
    assertEquals("2:30", settings.getWakeupDurationEndTime());
    assertEquals(5 * 60_000, settings.getWakeupDurationAlarmInterval());
    assertEquals("Time Mode will be start at 08:00 and run till next 2 hour and 30 minute",
        ((TextView) screen.findViewById(R.id.txt_time_window)).getText().toString());
    // The exclusion holds the other way too: with a window on, motion is refused with a toast.
    screen.findViewById(R.id.motion_rb_yes).performClick();
    assertEquals("Please Unselect Time Window", ShadowToast.getTextOfLatestToast());
    assertFalse(settings.isCommuneModeEnable());
    // Inside the window the screen arms the stop alarm; "No" takes every window alarm away.
    screen.reStartStopSchedulerWork(screen, 23, 59);
    assertFalse(timeWindowAlarms().isEmpty());
    // "No" leaves no alarm whose receiver name contains TimeWindow.
    screen.findViewById(R.id.tw_rb_no).performClick();
    assertFalse(settings.isTimeWindowEnable());
    assertEquals(new ArrayList<String>(), timeWindowAlarms());

    // "Yes" again with a saved window that starts in an hour: the daily start is armed.
    settings.setKeyWakeupDurationStartTime(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 3_600_000)));
    screen.findViewById(R.id.tw_rb_yes).performClick();
    // The window has not begun yet, so only the start receiver is armed and no stop alarm.
    assertEquals(List.of(".receiver.TimeWindowPRFBroadcastReceiver"), timeWindowAlarms());

    // A window from this minute lasting 23:59 ends after midnight: it runs now, until tomorrow.
    screen.findViewById(R.id.tw_rb_no).performClick();
    // Start at the current minute, formatted like the saved windows.
    settings.setKeyWakeupDurationStartTime(new SimpleDateFormat("HH:mm").format(new Date()));
    settings.setKeyWakeupDurationEndTime("23:59");
    screen.findViewById(R.id.tw_rb_yes).performClick();
    // While the window runs, the periodic interval equals the window's saved 5-minute interval.
    assertEquals(5 * 60_000, settings.getPeriodicLocationAlarmInterval());
    // Already inside the window, so only the stop receiver is armed, not the start.
    assertEquals(List.of(".receiver.TimeWindowStopPRFReceiver"), timeWindowAlarms());
    // The window starts at the current minute and lasts 23 h 59 min, so its stop lies at least 23
    // h 58 min ahead; checking for more than 22 h leaves room for the time the test takes.
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      if (shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName().endsWith("StopPRFReceiver"))
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 22 * 3_600_000);
    }
    ServiceCalls.awaitTrackingRestart();
  }

  /**
   * Short class names of the receivers behind the scheduled alarms, keeping only those that
   * contain TimeWindow, in the order the shadow lists them.
   */
  private List<String> timeWindowAlarms() {
    List<String> receivers = new ArrayList<>();
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName();
      if (receiver.contains("TimeWindow")) receivers.add(receiver);
    }
    return receivers;
  }

  /**
   * The latest dialog must be a TimePickerDialog after the click, or the cast throws; OK confirms
   * the time set and the looper runs its callback.
   */
  private static void pickTime(View field, int hour, int minute) {
    field.performClick();
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(hour, minute);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void otherSwitchesManualValuesVwModeAndLinks() {
    // Turning the password on also opens a dialog that states the password rule.
    screen.findViewById(R.id.turnoff_password).performClick();
    assertTrue(settings.isSettingPasswordSet());
    assertEquals("Last 3 digits of your mobile number + '@MAAB' (e.g., 456@MAAB)",
        ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

    // Turning the range on reveals its layout with the RSSI fields.
    tap("RSSI range");
    assertTrue(settings.isRangeEnabled());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.range_layout).getVisibility());
    screen.findViewById(R.id.state_change_yes).performClick();
    assertTrue(settings.isSendStateChangeMsg());

    tap("Manual ambient values");
    assertTrue(settings.isManualMode());
    ((TextView) screen.findViewById(R.id.amb_temp)).setText("");
    ((TextView) screen.findViewById(R.id.amb_gas)).setText("");
    // A value is needed only where its box is ticked.
    tap("Apply");
    // With no box ticked, empty values are accepted.
    assertEquals("Changes apply successfully !!", ShadowToast.getTextOfLatestToast());
    // Once temperature is ticked, an empty temperature is refused in a dialog, not a toast.
    screen.findViewById(R.id.temp_check).performClick();
    tap("Apply");
    assertEquals("Please enter Temperature value !!", Dialogs.latestMessage());
    ((TextView) screen.findViewById(R.id.amb_temp)).setText("21");
    ((TextView) screen.findViewById(R.id.amb_prs)).setText("1013");
    ((TextView) screen.findViewById(R.id.amb_gas)).setText("3");
    tap("Apply");
    // Only temperature is ticked, so pressure stays off although 1013 was typed.
    assertEquals(21, (int) settings.getTempAmbient());
    assertTrue(settings.isTempManualMode());
    assertFalse(settings.isPrsManualMode());

    tap("Change server");
    assertEquals(ChangeServerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    screen.findViewById(R.id.device_details).performClick();
    assertEquals(DetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

    // VW mode shows only while a shipment runs; switching it off asks first.
    settings.setIsShipmentRunning(true);
    // Rebuilt so the screen reads the running shipment and shows VW mode.
    screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    screen.findViewById(R.id.vw_mode).performClick();
    // Confirming the dialog ends the shipment.
    ShadowDialog.getLatestDialog().findViewById(R.id.submit_otp).performClick();
    assertFalse(settings.isShipmentRunning());
  }

  /** Opens a bottom sheet with its button, enters the value and applies: the toast, if any. */
  private String sheet(int button, String value) {
    // Cleared so a toast from an earlier step is not returned; a null result means the sheet
    // showed no toast.
    ShadowToast.reset();
    screen.findViewById(button).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    ((TextView) sheet.findViewById(R.id.min_input)).setText(value);
    sheet.findViewById(R.id.apply).performClick();
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void bottomSheetsRefuseWhatTheCodeChecksAndApplyTheRest() {
    assertEquals("PRF should not be blank !!", sheet(R.id.interval_btn, ""));
    // Accepted, so no toast: 7 becomes 7 * 60 000 ms, and the button shows the new value.
    assertNull(sheet(R.id.interval_btn, "7"));
    assertEquals(7 * 60_000, settings.getPeriodicLocationAlarmInterval());
    ServiceCalls.awaitTrackingRestart();
    assertEquals("7", ((TextView) screen.findViewById(R.id.interval_btn)).getText().toString());
    assertEquals("PRF should not be blank !!", sheet(R.id.motion_interval_btn, ""));
    sheet(R.id.motion_interval_btn, "2");
    assertEquals(2 * 60_000, settings.getMotionPeriodicLocationAlarmInterval());

    // Each sheet: the refused value with its toast, then a value it applies.
    Object[][] sheets = {
        {R.id.ble_size_btn, "", "Count should not be blank !!", "12", (Supplier<Object>) settings::getBLEDeviceCount, 12},
        {R.id.alert_btn, "0", "Count should not be Zero !!", "4", (Supplier<Object>) settings::getAlertsCount, 4},
        {R.id.itinerary_btn, "0", "Should not be Zero !!", "30", (Supplier<Object>) settings::getItineraryMessageTimeOut, 30},
        {R.id.scan_count_btn, "0", "Should not be Zero !!", "2", (Supplier<Object>) settings::getWaypointScanCount, 2},
        {R.id.cache_limit_btn, "0", "Limit should not be Zero !!", "500", (Supplier<Object>) settings::getMaxCacheLimit, 500L},
        {R.id.sync_freq_btn, "0", "Sync Frequency should not be Zero !!", "10", (Supplier<Object>) settings::getSyncFrequency, 10L},
        {R.id.msg_count_btn, "0", "Count should not be Zero !!", "25", (Supplier<Object>) settings::getSyncMsgCount, 25},
        {R.id.fcm_token, "", "Token should not be blank !!", "token-typed-in", (Supplier<Object>) settings::getFcmToken, "token-typed-in"},
    };
    // Each row holds the button, the refused input, its toast, the accepted input, a getter and
    // the expected value. assertEquals compares boxed objects, so the expected value must match
    // the getter's boxed type, which is why the cache limit and sync frequency expect 500L and
    // 10L.
    for (Object[] c : sheets) {
      assertEquals(c[2], sheet((int) c[0], (String) c[1]));
      assertNull(sheet((int) c[0], (String) c[3]));
      assertEquals(c[5], ((Supplier<?>) c[4]).get());
    }

    // RSSI: -99..-1, the minimum below the maximum.
    assertEquals("Invalid inputs", sheet(R.id.min_range_btn, "5"));
    // -100 lies below the allowed range.
    assertEquals("Invalid inputs", sheet(R.id.min_range_btn, "-100"));
    // -1 is refused as a minimum.
    assertEquals("Invalid inputs", sheet(R.id.min_range_btn, "-1"));
    assertNull(sheet(R.id.min_range_btn, "-80"));
    assertEquals(-80, settings.getMinRssi());
    assertEquals("Invalid inputs", sheet(R.id.max_range_btn, "0"));
    // -85 is below the minimum of -80 saved above, so it is refused as a maximum.
    assertEquals("Invalid inputs", sheet(R.id.max_range_btn, "-85"));
    assertNull(sheet(R.id.max_range_btn, "-20"));
    assertEquals(-20, settings.getMaxRssi());
  }

  @Test
  public void cacheClearTestSendAndTheLogFile() throws Exception {
    // Two unsent packets and one marked sent, so clearing can be told apart from deleting
    // everything.
    new BeeLocationPacketDB(new BeeLocationPacketVM()).save();
    new BeeLocationPacketDB(new BeeLocationPacketVM()).save();
    BeeLocationPacketDB sent = new BeeLocationPacketDB(new BeeLocationPacketVM());
    sent.setSent(true);
    sent.save();
    tap("Clear cache");
    ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt).performClick();
    // Auto sync is off while the unsent packets are deleted, then on again.
    Wait.until("the unsent packets to go", () -> BeeLocationPacketDB.getUnsentCount() == 0
        && ((CompoundButton) screen.findViewById(R.id.auto_sync_sw)).isChecked());
    assertTrue(settings.isAutoCacheSyncEnabled());
    // Only the packet marked sent remains.
    assertEquals(1, BeeLocationPacketDB.count(BeeLocationPacketDB.class));
    // The cache sync service was stopped during the clearing.
    assertTrue(ServiceCalls.stopped().contains(LocationCacheSyncService.class.getName()));

    tap("Send test message");
    // The test-message flag is set and the core location service is started.
    assertTrue(settings.getSendTest());
    assertTrue(ServiceCalls.started().contains(LocationCoreService.class.getName()));

    // The file Logger writes is the one the screen names and the log files screen lists.
    Logger.log("settings screen test line");
    // Rebuilt so the file-name view reads the log file that now exists.
    screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    File logFile = new File(settings.getFilePath());
    assertTrue(new String(Files.readAllBytes(logFile.toPath())).contains("settings screen test line"));
    assertEquals("Current Log File : " + logFile.getName(),
        ((TextView) screen.findViewById(R.id.file_name)).getText().toString());
    tap("Show Log Files");
    assertEquals(ShowLogFileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    // Before Android 10 another app opens the file, and the file is shared, through the FileProvider.
    int sdk = Build.VERSION.SDK_INT;
    // Forces Android 9 so the open path takes the FileProvider branch; the real version is
    // restored right after the click, so later code sees it again.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
    screen.findViewById(R.id.open_file).performClick();
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    assertEquals("elvovan.maab.fileprovider", shadowOf(screen).getNextStartedActivity().getData().getAuthority());
    // Called directly with a null view; the share intent sits inside the chooser intent's
    // EXTRA_INTENT.
    screen.shareLogFile(null);
    Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("elvovan.maab.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

    tap("Clear logs");
    Dialog clear = ShadowDialog.getLatestDialog();
    ((CompoundButton) clear.findViewById(R.id.swOption)).setChecked(false);
    clear.findViewById(R.id.rbBle).performClick();
    clear.findViewById(R.id.btnOk).performClick();
    assertFalse(settings.isAutoClearLog());
    assertEquals("BLE", settings.getLogDeleteType());
    // With auto clear off, the stored delete time reads "0 Days".
    assertEquals("0 Days", settings.getLogDeleteTime());
    // get(0) assumes the unique work has been enqueued; the wait ends only when it has succeeded.
    Wait.until("the log clearing work", () -> WorkManager.getInstance(app)
        .getWorkInfosForUniqueWork(ClearLogWorker.TAG).get().get(0).getState() == WorkInfo.State.SUCCEEDED);
  }
}
