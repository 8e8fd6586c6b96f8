package com.elvovan.maab.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.elvovan.maab.service.BeeAlarmManagerService;
import com.elvovan.maab.worker.BeeAlarmWorker;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/**
 * The services the app started and stopped since the last look (class names, oldest first). A
 * restart of the tracking service (MaabSettings.restartAlarmService) stops it at once and starts it
 * again from BeeAlarmWorker, which runs off the main thread.
 */
public final class ServiceCalls {
  private ServiceCalls() {}

  public static List<String> started() {
    List<String> names = new ArrayList<>();
    for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
      names.add(i.getComponent().getClassName());
    }
    return names;
  }

  public static List<String> stopped() {
    List<String> names = new ArrayList<>();
    for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
      names.add(i.getComponent().getClassName());
    }
    return names;
  }

  /** Waits until the tracking service has been stopped and started again, and forgets the calls. */
  public static void awaitTrackingRestart() {
    String tracking = BeeAlarmManagerService.class.getName();
    boolean[] seen = new boolean[2];
    Wait.until("the tracking service to restart", () -> {
      seen[0] |= stopped().contains(tracking);
      seen[1] |= started().contains(tracking);
      return seen[0] && seen[1] && trackingStartDone();
    });
  }

  /** Waits until no start of the tracking service is pending, and forgets the calls so far. */
  public static void settle() {
    Wait.until("the tracking start to end", ServiceCalls::trackingStartDone);
    started();
    stopped();
  }

  /**
   * True when no start of the tracking service is pending or running: no BeeAlarmWorker, and the
   * heartbeat (which starts it too, as the host lists no running services) past its first pass,
   * its next one 16 minutes away.
   */
  public static boolean trackingStartDone() {
    try {
      WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
      for (WorkInfo work : workManager.getWorkInfosForUniqueWork(BeeAlarmWorker.Companion.getTAG()).get()) {
        if (!work.getState().isFinished()) return false;
      }
      for (WorkInfo heartbeat : workManager.getWorkInfosForUniqueWork("heartbeat-periodic-worker").get()) {
        if (heartbeat.getState() == WorkInfo.State.RUNNING
            || heartbeat.getNextScheduleTimeMillis() < System.currentTimeMillis() + 60_000) return false;
      }
      return true;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
