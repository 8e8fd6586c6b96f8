/*
 * Sets up the process at launch: the default Firebase app with Crashlytics collection on, a shared
 * MaabSettings, an hourly log-upload job, a separate named Firebase app chosen by the staging
 * setting, a default font, an ANR watchdog and saved-state handling routed through StateSaver.
 * onCreate stores the instance, context and settings in static fields, and other code reads them
 * through the static getters, which return null until onCreate has run. setFirebaseConfig reads
 * mMaabSettings, so the settings must exist before it is called. The ANR listener restarts the
 * app's launch activity in a new task and ends the process.
 */
package com.elvovan.maab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.view.View;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.evernote.android.state.StateSaver;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.livefront.bridge.ViewSavedStateHandler;
import com.orm.SugarApp;
import com.elvovan.maab.activity.ObserverLastPingValue;
import com.elvovan.maab.util.Logger;
import com.elvovan.maab.util.Logs;
import com.elvovan.maab.util.TypefaceUtil;
import com.elvovan.maab.worker.LogUploadWorker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

public class TheApplication extends SugarApp {

    ObserverLastPingValue observerPingValue;
    public static boolean isFirstTime = true;
    public static TheApplication instance;
    public static MaabSettings mMaabSettings;
    public static boolean isScreenOff = false;
    public static boolean isWake = false;
    public static boolean enableDisplay = false;
    public static boolean isPersistenceSet = false;
    public static String SECONDARY_FIREBASE = "cosmos";
    public static Context mContext;
    /**
     * The watchdog fires silentListener once the main thread has not answered for 10 * 1000 =
     * 10000 ms.
     */
    private ANRWatchDog anrWatchDog = new ANRWatchDog(10 * 1000);

    @Override
    public void onCreate() {

        super.onCreate();
        // Set before the rest of setup, so getContext already returns the application to anything
        // the following calls reach.
        mContext = this;
                        // The default Firebase app has to exist before
                        // FirebaseCrashlytics.getInstance can return an instance.
                        FirebaseApp.initializeApp(getApplicationContext());
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCrashlyticsCollectionEnabled(true);

        instance = this;
        // Created before initializeLogUpload and setFirebaseConfig, which reads isStaging from it;
        // this replaces any copy that getSettings(Context) made earlier.
        mMaabSettings = new MaabSettings(this);

        initializeLogUpload();

        setFirebaseConfig(this);

        observerPingValue = new ObserverLastPingValue();

        // A VmPolicy builder with nothing enabled builds a policy that detects nothing, replacing
        // whatever VM policy was in place.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        TypefaceUtil.setDefaultFont(this, "MONOSPACE", "fonts/trebuc.ttf");

        // The listener is attached before start, so the watchdog reports its first ANR to it.
        anrWatchDog.setANRListener(silentListener);
        anrWatchDog.start();

        // Bridge sends save and restore calls for activities, fragments and views to StateSaver.
        Bridge.initialize(this, new SavedStateHandler() {
            @Override
            public void saveInstanceState(Object target, Bundle outState) {
                StateSaver.saveInstanceState(target, outState);

            }

            @Override
            public void restoreInstanceState(Object target, Bundle savedState) {
                StateSaver.restoreInstanceState(target, savedState);

            }
        }, new ViewSavedStateHandler() {
            @Override
            public <T extends View> Parcelable saveInstanceState(T target,
                                                                 Parcelable state) {
                return StateSaver.saveInstanceState(target, state);
            }

            @Override
            public <T extends View> Parcelable restoreInstanceState(T target,
                                                                    Parcelable state) {
                return StateSaver.restoreInstanceState(target, state);
            }
        });
    }

    /**
     * A FirebaseApp name can be initialized only once, so any existing app named
     * SECONDARY_FIREBASE is deleted first; when none exists getInstance throws, and that exception
     * is ignored. The new app is then built from the staging or production project values that
     * FirebaseConfigData returns.
     */
    private void setFirebaseConfig(Context context) {

        try {
            FirebaseApp.getInstance(TheApplication.SECONDARY_FIREBASE).delete();
        } catch (Exception e) {
        }

        FirebaseConfigData firebaseConfig = FirebaseConfigData.Companion.getFirebaseConfig(mMaabSettings.isStaging());
        Logs.i("switch_firebase", "switching firebase : " + firebaseConfig.getProjectId());

        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setProjectId(firebaseConfig.getProjectId())
                .setApplicationId(firebaseConfig.getApplicationId())
                .setApiKey(firebaseConfig.getApiKey())
                .setDatabaseUrl(firebaseConfig.getDatabaseUrl())
                .build(), TheApplication.SECONDARY_FIREBASE);
    }

    public static TheApplication getInstance() {
        return instance;
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public static MaabSettings getSettings() {
        return mMaabSettings;
    }

    /**
     * On an ANR this starts the alarm service through the settings, logs the error, starts the
     * launch activity and ends the process with status 0.
     */
    final ANRWatchDog.ANRListener silentListener = new ANRWatchDog.ANRListener() {
        @Override
        public void onAppNotResponding(ANRError error) {
            getSettings().startAlarmService();
            Logs.i("anr_happn", error.toString());
            // makeRestartActivityTask turns the launcher component into an intent that clears the
            // task and starts that activity as its root.
            Intent restartIntent = Intent.makeRestartActivityTask(getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()).getComponent());
            getApplicationContext().startActivity(restartIntent);
            Runtime.getRuntime().exit(0);
            String summary = "ANR detected" + error.toString();
            Logger.log(summary);
            summary = "ANR detected" + error.getMessage() + " : " + error.getCause() + " :: " + error.getStackTrace();
            Logger.log(summary);
            StringWriter e = new StringWriter();
            error.printStackTrace(new PrintWriter(e));
            Logs.e("anr_happn", "*** " + e.toString());
            Logger.log(e.toString());
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    };


    /**
     * Returns the shared settings, creating them from the given context only while the field is
     * still null.
     */
    public static MaabSettings getSettings(Context context) {

        if (mMaabSettings == null) {
            mMaabSettings = new MaabSettings(context);
        }

        return mMaabSettings;
    }

    public ObserverLastPingValue getObserver() {
        return observerPingValue;
    }

    /**
     * Keyed by LogUploadWorker's TAG, so each launch updates one periodic job every 60 minutes
     * rather than queueing another; UPDATE keeps the job already enqueued and applies the new
     * request to it.
     */
    private void initializeLogUpload() {
        PeriodicWorkRequest logUploadWork = new PeriodicWorkRequest.Builder(LogUploadWorker.class, 60, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(this)
                .enqueueUniquePeriodicWork(
                        LogUploadWorker.Companion.getTAG(),
                        ExistingPeriodicWorkPolicy.UPDATE,
                        logUploadWork);
    }

    public static Context getContext() {
        return mContext;
    }

}
