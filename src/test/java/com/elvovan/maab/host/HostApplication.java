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
  }
}
