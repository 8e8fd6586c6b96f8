package com.elvovan.maab.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.BeeLogDB;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process-wide handler for uncaught exceptions: records the crash in the app log, the in-app log
 * table and Crashlytics, then hands it on to the handler that was installed before.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public MyExceptionHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The service installs a new handler each time it is created; chaining to an earlier one of
        // these would record the same crash again, so its own previous handler is taken instead.
        if (current instanceof MyExceptionHandler) {
            current = ((MyExceptionHandler) current).defaultHandler;
        }
        this.defaultHandler = current;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        try {
            StringWriter stackTrace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stackTrace));
            Logger.log("Crash in thread " + thread.getName() + ": " + stackTrace);
            TheApplication.getSettings(context).saveLogsInDB(BeeLogDB.TYPE_ERROR, "Crash: " + throwable);
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Exception e) {
            // Recording must not hide the original crash from the default handler.
            Logs.e("MyExceptionHandler", "Could not record the crash: " + e.getMessage());
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
