package com.elvovan.maab.host;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

/** Lets the main looper run (network callbacks, posted work) until a condition holds. */
public final class Wait {
  private Wait() {}

  /** A condition that may read through a call that throws (a future's get, a query). */
  public interface Condition {
    boolean holds() throws Exception;
  }

  public static void until(String what, Condition condition) {
    long end = System.currentTimeMillis() + 15_000;
    while (!holds(condition)) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  private static boolean holds(Condition condition) {
    try {
      return condition.holds();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
