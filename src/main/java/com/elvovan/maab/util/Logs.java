package com.elvovan.maab.util;

import android.util.Log;

/**
 * Thin wrapper around logcat so call sites share one logging entry point.
 */
public class Logs {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

}
