package com.elvovan.maab.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The system's part in the app's services: Robolectric only records startService and
 * stopService, so this creates, starts and destroys the service objects as Android would, one
 * instance per class (a start of a running service is another onStartCommand).
 */
public final class Services {
  private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
  private int startId;

  /**
   * Handles what the app asked for since the last call: stops (also stopSelf), then starts. The
   * starts are taken first: the app asks from other threads too, and a start taken this way comes
   * with the stops asked before it (a restart is a stop, then a start).
   */
  public void run() {
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    List<Intent> starts = new ArrayList<>();
    for (Intent start; (start = app.getNextStartedService()) != null; ) starts.add(start);
    running.entrySet().removeIf(e -> {
      boolean stopped = shadowOf(e.getValue().get()).isStoppedBySelf();
      if (stopped) e.getValue().destroy();
      return stopped;
    });
    for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
      ServiceController<? extends Service> service = running.remove(stop.getComponent().getClassName());
      if (service != null) service.destroy();
    }
    for (Intent intent : starts) {
      String name = intent.getComponent().getClassName();
      ServiceController<? extends Service> service = running.get(name);
      if (service == null) {
        try {
          service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
        } catch (ClassNotFoundException e) {
          throw new AssertionError(e);
        }
        running.put(name, service);
      }
      service.withIntent(intent).startCommand(0, ++startId);
    }
  }

  /** The running instance of the class, or null. */
  public <T extends Service> T get(Class<T> type) {
    ServiceController<? extends Service> service = running.get(type.getName());
    return service == null ? null : type.cast(service.get());
  }

  /** Runs the asked-for starts and stops, letting the main looper run, until the class runs. */
  public <T extends Service> T await(Class<T> type) {
    Wait.until(type.getSimpleName() + " to run", () -> {
      run();
      return get(type) != null;
    });
    return get(type);
  }

  /** Destroys what still runs, as the end of the process would. */
  public void stopAll() {
    for (ServiceController<? extends Service> service : running.values()) service.destroy();
    running.clear();
  }
}
