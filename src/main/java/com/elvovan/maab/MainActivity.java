/*
 * Shows a splash screen, obtains the battery-optimisation exemption and runtime permissions, then
 * moves on to the registration screen when no user is stored, else to the dashboard. onCreate
 * goes straight to setupStuff on API 22 and below, where runtime permissions do not exist, and to
 * checkPermissions otherwise. checkPermissions either requests what is missing, cancelling the
 * periodic location alarm while it waits, or calls setupStuff. onRequestPermissionsResult calls
 * setupStuff once the user has answered, so a refused permission is asked for again at the next
 * start. setupStuff waits one second, starts the next activity on a cleared back stack and
 * finishes this one.
 */
package com.elvovan.maab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvovan.maab.activity.DashboardActivity;
import com.elvovan.maab.activity.RegisterActivity;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.receiver.PeriodicLocationAlarmManager;

import java.util.ArrayList;

/**
 * This is main activity class,
 * Used to show splash screen and permission handling
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches in order to re-run the permission
     * check; other codes are ignored.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1231;
    private static final String TAG = "MainAct";
    private static final long SPLASH_TIME_OUT = 1000;

    private MaabSettings mMaabSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before either branch below because setupStuff reads the stored user from it.
        mMaabSettings = new MaabSettings(this);
        if (Build.VERSION.SDK_INT <= 22) {
            setupStuff();
        } else {
            checkPermissions();
        }
    }

    /**
     * This method returns the Version name and code with slash seperator
     *
     * @return
     */
    public String getVersionName() {
        // If the package lookup fails, these defaults stay, so the result is "/0".
        String myVersionName = "";
        int myVersionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            myVersionName = packageInfo.versionName;
            myVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For example, name 2.0 and code 7 give "2.0/7".
        return myVersionName + "/" + myVersionCode;
    }

    private void unsetupStuff() {
        // Cancels the periodic location alarm while permissions are still missing.
        PeriodicLocationAlarmManager.cancelAlarm(this);
    }

    private void setupStuff() {
        // Handler() with no looper argument binds to the calling thread's looper, here the main
        // thread, so the runnable runs on the UI thread after SPLASH_TIME_OUT, which is 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if(mMaabSettings.getUser() == null){
                    intent = new Intent(MainActivity.this, RegisterActivity.class);
                }else{
                    intent = new Intent(MainActivity.this, DashboardActivity.class);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); // start with a cleared back stack
                startActivity(intent);

                // Finishing removes the splash from the stack so that pressing back does not
                // return to it.
                MainActivity.this.finish();
            }
        }, SPLASH_TIME_OUT);
    }


    /**
     * Asks for the battery optimisation exemption and any missing runtime permissions,
     * or continues to the next screen when all are granted.
     */
    private void checkPermissions() {
        // Collects only the permissions not yet granted, so a later call asks just for what is
        // still missing.
        ArrayList<String> permissionsNeeded = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FOREGROUND_SERVICE_LOCATION exists from API 34 on, so it is only checked there.
        if (Build.VERSION.SDK_INT >= 34) {
            if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.FOREGROUND_SERVICE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION);
        }

            if (Build.VERSION.SDK_INT >= 23) {
                  //ignoring battery optimisations
                Intent intent = new Intent();
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService (POWER_SERVICE);
                // When the app is already exempt, the intent gets the settings action but is never
                // started, so no screen opens. Otherwise the exemption request is started, and
                // because this runs on every call it appears again at each start.
                if (pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                } else {
                    intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri. parse("package:" + packageName));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "failed to request ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                        // A failure to open the request is logged and saved through BeeLogDB, and
                        // the permission check then continues.
                        new BeeLogDB(BeeLogDB.TYPE_ERROR, "failed to request ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").save();
                    }
                }
            }

        // Any missing permission sends the flow to the system dialog and back through
        // onRequestPermissionsResult, which goes on to setupStuff whatever the answer.
        if(permissionsNeeded.size()>0) {
            String[] permissionsToRequest = permissionsNeeded.toArray(new String[]{});
            ActivityCompat.requestPermissions(this, permissionsToRequest, REQUEST_CODE_ASK_PERMISSIONS);
            unsetupStuff();
        }
        else
            setupStuff();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Volume up is consumed and tracked so a long press can be reported. Volume down returns
         // false, leaving it unhandled so default handling applies. Menu and search are swallowed,
         // back goes to onBackPressed, and all other keys fall through to the superclass.
         switch (keyCode)
         {
             case KeyEvent.KEYCODE_VOLUME_UP:
                 event.startTracking();
                 Log.i("volume_key","Vollume Up");
                 return true;
             case KeyEvent.KEYCODE_VOLUME_DOWN:
                 Log.i("volume_key","Vollume Down");
                 return false;

             case KeyEvent.KEYCODE_MENU:
                 Log.i("volume_key","Menu Key");
                 return true;
             case KeyEvent.KEYCODE_BACK:
                 onBackPressed();
                 return true;
             case KeyEvent.KEYCODE_SEARCH:
                 Log.i("volume_key","search Key");
                 return true;


         }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // grantResults is not examined; asking again here would loop on a permission that is
        // refused for good, so the answer is taken and the next screen follows.
        switch (requestCode)
        {
            case REQUEST_CODE_ASK_PERMISSIONS:
                setupStuff();
                break;

        }
    }

}
