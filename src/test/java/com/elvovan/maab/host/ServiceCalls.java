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

  /** True when no start of the tracking service (BeeAlarmWorker) is pending or running. */
  public static boolean trackingStartDone() {
    try {
      for (WorkInfo work : WorkManager.getInstance(RuntimeEnvironment.getApplication())
          .getWorkInfosForUniqueWork(BeeAlarmWorker.Companion.getTAG()).get()) {
        if (!work.getState().isFinished()) return false;
      }
      return true;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
