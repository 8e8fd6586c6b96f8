/*
 * Checks the daily time window end to end. The settings screen's dialog arms a start alarm, a stop
 * alarm and a daily alarm in AlarmManager. Firing each alarm through the shadow makes a receiver
 * change the reporting interval and restart the tracking service. setUp starts that service so
 * each restart shows as a new instance, and tearDown destroys what still runs.
 */
package com.elvovan.maab.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.activity.SettingActivity;
import com.elvovan.maab.host.Services;
import com.elvovan.maab.host.Wait;
import com.elvovan.maab.service.BeeAlarmManagerService;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** J25: the daily time window switches the reporting interval at its start and back at its end. */
@RunWith(RobolectricTestRunner.class)
public class TimeWindowReceiversTest {
  private final Services services = new Services();
  private final MaabSettings settings = TheApplication.getSettings();
  private final Application app = RuntimeEnvironment.getApplication();
  private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

  @Before
  public void setUp() {
    settings.setIsLogin(true);
    settings.setBleStatus(false);
    settings.startAlarmService();
    // fire compares against this instance, so the service must already run before any test fires
    // an alarm.
    services.await(BeeAlarmManagerService.class);
  }

  @After
  public void tearDown() {
    services.stopAll();
  }

  /**
   * Matches on the class name in the PendingIntent's saved intent. Returns the first matching
   * alarm, or null when none is scheduled for that receiver.
   */
  private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
      if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
        return alarm;
      }
    }
    return null;
  }

  /** The alarm's time has come: AlarmManager sends its broadcast, the tracking service restarts. */
  private void fire(Class<?> receiver) {
    BeeAlarmManagerService before = services.get(BeeAlarmManagerService.class);
    shadowOf(alarms).fireAlarm(alarmFor(receiver));
    Wait.until("the tracking service restarted", () -> {
      services.run();
      // Presence alone would pass at once. A restart stops the old controller and builds a new
      // service object, so the instance must also differ from the one captured before.
      return services.get(BeeAlarmManagerService.class) != null && services.get(BeeAlarmManagerService.class) != before;
    });
  }

  @Test
  public void theWindowChosenInSettingsSwitchesTheIntervalAtItsStartAndBackAtItsEnd() {
    SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    screen.findViewById(R.id.tw_rb_yes).performClick();
    // The yes button opens the window editor, which is the latest dialog shown.
    Dialog editor = ShadowDialog.getLatestDialog();
    ((EditText) editor.findViewById(R.id.start_time)).setText("06:00");
    ((EditText) editor.findViewById(R.id.end_time)).setText("2:30");
    ((EditText) editor.findViewById(R.id.min_input)).setText("5");
    editor.findViewById(R.id.apply).performClick();

    // The start alarm must fall at 06:00 local time, and the daily alarm shares that exact trigger
    // time.
    Calendar start = Calendar.getInstance();
    start.setTimeInMillis(alarmFor(TimeWindowStartPRFReceiver.class).getTriggerAtMs());
    assertEquals(6, start.get(Calendar.HOUR_OF_DAY));
    assertEquals(0, start.get(Calendar.MINUTE));
    assertEquals(start.getTimeInMillis(), alarmFor(TimeWindowPRFBroadcastReceiver.class).getTriggerAtMs());

    fire(TimeWindowStartPRFReceiver.class);
    // 300000 ms is the 5 minutes typed into min_input.
    assertEquals(300000, settings.getPeriodicLocationAlarmInterval());
    long end = alarmFor(TimeWindowStopPRFReceiver.class).getTriggerAtMs();
    // The stop alarm must sit 150 minutes, the 2:30 entered, after now. Adding 30000 ms before the
    // integer division rounds to the nearest minute: 149 min 40 s is 8980000 ms, plus 30000 gives
    // 9010000, and divided by 60000 that is 150.
    assertEquals(150, (end - System.currentTimeMillis() + 30000) / 60000);

    fire(TimeWindowStopPRFReceiver.class);
    // 900000 ms, 15 minutes, is the interval back in force once the window has ended.
    assertEquals(900000, settings.getPeriodicLocationAlarmInterval());

    // The next day's start comes from the daily alarm, which arms the one after it.
    fire(TimeWindowPRFBroadcastReceiver.class);
    // The daily alarm repeats the start's effect, with the interval back at 5 minutes, and it
    // re-arms both the stop alarm and its own next run.
    assertEquals(300000, settings.getPeriodicLocationAlarmInterval());
    assertNotNull(alarmFor(TimeWindowStopPRFReceiver.class));
    assertNotNull(alarmFor(TimeWindowPRFBroadcastReceiver.class));
  }
}
