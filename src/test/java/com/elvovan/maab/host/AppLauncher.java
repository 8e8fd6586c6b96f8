package com.elvovan.maab.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.activity.ChangeServerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's start of the app (README: "Start"): does what a device's launcher and its user do.
 * It grants the permissions the app asks for as the permission dialogs would, starts the launcher
 * activity, follows the app's own activities as they are started, then prints the texts of the
 * screen that shows and writes a PNG of it to target/. With -Dmaab.portal=URL (and
 * -Dmaab.listener=HOST) it first chooses that server in Change server, as the user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PackageManager pm = app.getPackageManager();
    shadowOf(app).grantPermissions(
        pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

    if (System.getProperty("maab.portal") != null) {
      chooseOtherServer(System.getProperty("maab.listener", "127.0.0.1"), System.getProperty("maab.portal"));
    }

    Intent next = pm.getLaunchIntentForPackage(app.getPackageName());
    Activity shown = null;
    for (int hop = 0; next != null && hop < 5; hop++) {
      System.out.println("START " + next.getComponent().getClassName());
      shown = Robolectric.buildActivity(
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
      answerPermissionDialog(shown);
      ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
      next = nextOwnActivity(shown);
    }
    ShadowLooper.idleMainLooper();
    View root = shown.getWindow().getDecorView();
    System.out.println("SCREEN " + shown.getClass().getSimpleName() + " \"" + shown.getTitle() + "\"");
    Screens.printTexts(root);
    Screens.writePng(root, "screen-" + shown.getClass().getSimpleName());
  }

  /** What the user does in Change server: "Other", then the listener host and the portal URL. */
  private static void chooseOtherServer(String listener, String portal) {
    ChangeServerActivity screen = Robolectric.buildActivity(ChangeServerActivity.class).setup().get();
    Spinner spinner = screen.findViewById(R.id.spinner);
    spinner.setSelection(spinner.getCount() - 1);
    ShadowLooper.idleMainLooper();
    ((EditText) screen.findViewById(R.id.web_et)).setText(listener);
    ((EditText) screen.findViewById(R.id.url_et)).setText(portal);
    screen.clickChange(null);
    TheApplication.getSettings().setLocoListenerIp(listener); // no screen sets the loco listener
    System.out.println("SERVER listener " + listener + ", portal " + portal);
  }

  /** Grants what the app asked for, as the user does in the permission dialog. */
  private static void answerPermissionDialog(Activity activity) {
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    if (request == null) return;
    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
    int[] granted = new int[request.requestedPermissions.length];
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
  }

  /** The next started activity of this app; system screens (e.g. battery settings) are passed by. */
  private static Intent nextOwnActivity(Activity activity) {
    Intent intent;
    while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
      if (intent.getComponent() != null
          && activity.getPackageName().equals(intent.getComponent().getPackageName())) {
        return intent;
      }
      System.out.println("PASSED " + intent);
    }
    return null;
  }
}
