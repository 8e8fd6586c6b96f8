package com.elvovan.maab.host;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.elvovan.maab.TheApplication;

/**
 * The app's TheApplication as the host starts it: on a device, WorkManager's startup provider
 * initialises WorkManager before Application.onCreate; Robolectric installs no providers, so the
 * host does that step (with WorkManager's test executor) and then runs the app's own onCreate.
 */
public class HostApplication extends TheApplication {
  @Override
  public void onCreate() {
    // A new test is a new process: the ANR watchdogs of earlier tests' apps would have died with
    // theirs. Left running, they wait on ticks the host dropped when it reset the main looper and
    // end the JVM as an ANR (TheApplication's listener exits).
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("|ANR-WatchDog|")) thread.interrupt();
    }
    WorkManagerTestInitHelper.initializeTestWorkManager(this,
        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    super.onCreate();
    // This app's own watchdog would time the test, not the app: the host's main looper runs only
    // when a test idles it, so a slow test step (a first screen's setup on a busy machine) would
    // end the JVM as an ANR. The host stops it as well.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("|ANR-WatchDog|")) thread.interrupt();
    }
  }
}
