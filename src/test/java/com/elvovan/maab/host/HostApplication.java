package com.elvovan.maab.host;

import androidx.core.content.FileProvider;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.elvovan.maab.TheApplication;
import com.github.anrwatchdog.ANRWatchDog;
import java.util.Map;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's TheApplication as the host starts it: on a device, WorkManager's startup provider
 * initialises WorkManager before Application.onCreate; Robolectric installs no providers, so the
 * host does that step (with WorkManager's test executor) and then runs the app's own onCreate.
 */
public class HostApplication extends TheApplication {
  @Override
  public void onCreate() {
    WorkManagerTestInitHelper.initializeTestWorkManager(this,
        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    super.onCreate();
    // The ANR watchdogs (this app's and those left by earlier tests, which a new process would not
    // have) would time the host, not the app: the main looper runs only when a test idles it, so
    // a slow step would end the JVM as an ANR (TheApplication's listener exits). The host stops them,
    // found by type: a watchdog names itself only once its thread has begun to run.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof ANRWatchDog) thread.interrupt();
    }
    // FileProvider keeps the folders it resolved first (an earlier test's data folder) for the
    // JVM; a new process starts without them.
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
  }
}
