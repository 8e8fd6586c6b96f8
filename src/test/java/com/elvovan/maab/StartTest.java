package com.elvovan.maab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import com.elvovan.maab.activity.DashboardActivity;
import com.elvovan.maab.activity.RegisterActivity;
import com.elvovan.maab.host.Screens;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherOpensTheDashboardWithTheDeviceCard() {
    TheApplication.getSettings().setIsLogin(true);
    TheApplication.getSettings().setDeviceImei("356938035643809");
    TheApplication.getSettings().setEdgeNumber("+4915112345678");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.FOREGROUND_SERVICE_LOCATION);

    MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    Intent next = Screens.next(splash);
    assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
    // The registration screen passes a logged-in user on to the dashboard.
    next = Screens.next(Robolectric.buildActivity(RegisterActivity.class, next).setup().get());
    assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
    assertEquals("356938035643809", ((TextView) dashboard.findViewById(R.id.txt_imei)).getText().toString());
    assertEquals("+4915112345678", ((TextView) dashboard.findViewById(R.id.txt_phon_no)).getText().toString());
    assertEquals("V3.11.12-rc855", ((TextView) dashboard.findViewById(R.id.app_version)).getText().toString());
  }

  @Test
  public void withoutALoginTheSplashOpensTheRegistrationAlsoWhenAPermissionIsRefused() {
    MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
    int[] refused = new int[asked.requestedPermissions.length];
    Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
    splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    assertSame(asked, shadowOf(splash).getLastRequestedPermission());
    assertEquals(RegisterActivity.class.getName(), Screens.next(splash).getComponent().getClassName());
  }
}
