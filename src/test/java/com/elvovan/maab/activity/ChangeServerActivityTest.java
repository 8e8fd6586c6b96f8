package com.elvovan.maab.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.google.firebase.FirebaseApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeServerActivityTest {
  private final MaabSettings settings = TheApplication.getSettings();

  private ChangeServerActivity open(int position) {
    ChangeServerActivity activity = Robolectric.buildActivity(ChangeServerActivity.class).setup().get();
    Spinner spinner = activity.findViewById(R.id.spinner);
    spinner.setSelection(position);
    ShadowLooper.idleMainLooper();
    return activity;
  }

  @Test
  public void presetAndOtherAreSavedAndTheSecondaryFirebaseAppIsRebuilt() {
    ChangeServerActivity activity = open(2);
    activity.clickChange(null);
    assertEquals("listener.hive-de.example", settings.getListener());
    assertEquals("https://view.hive-de.example", settings.getPortalUrl());
    assertTrue(activity.isFinishing());
    assertNotNull(FirebaseApp.getInstance(TheApplication.SECONDARY_FIREBASE));

    activity = open(6);
    ((EditText) activity.findViewById(R.id.web_et)).setText("");
    activity.clickChange(null);
    assertEquals("Please enter Listener Address !!", ShadowToast.getTextOfLatestToast());
    ((EditText) activity.findViewById(R.id.web_et)).setText("127.0.0.2");
    activity.clickChange(null);
    assertEquals("Please enter Server URL !!", ShadowToast.getTextOfLatestToast());
    ((EditText) activity.findViewById(R.id.web_et)).setText("127.0.0.1");
    ((EditText) activity.findViewById(R.id.url_et)).setText("http://127.0.0.1:8080");
    activity.clickChange(null);
    assertEquals("127.0.0.1", settings.getListener());
    assertEquals("http://127.0.0.1:8080", settings.getPortalUrl());
    assertEquals(6, (int) settings.getSpinnerPos());
  }

  @Test
  public void whenLoggedInTheWarningSavesNothingOnCancelAndOnContinueSavesLogsOutAndOpensRegistration() {
    settings.setIsLogin(true);
    String listener = settings.getListener();
    ChangeServerActivity activity = open(0);
    activity.clickChange(null);
    ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
    assertEquals(listener, settings.getListener());
    assertTrue(settings.isLogin());

    activity.clickChange(null);
    Dialog warning = ShadowDialog.getLatestDialog();
    warning.findViewById(R.id.continue_btn).performClick();

    assertEquals("listener.hive-us.example", settings.getListener());
    assertFalse(settings.isLogin());
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }
}
