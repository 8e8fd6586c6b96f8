/*
 * Drives the registration screen under Robolectric against a local stub portal. Each test types a
 * phone number, taps the submit button, waits for the code dialog and reads the sent code back
 * from the portal's SMS outbox. Setup points the settings at the stub's port and grants location
 * permissions before building the activity, so registration runs without a permission prompt
 * unless a test revokes them. The tests then check the login state left in the settings, the
 * location request after a refusal, and the refusals of a short number and a wrong code.
 */
package com.elvovan.maab.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.host.Dialogs;
import com.elvovan.maab.host.Screens;
import com.elvovan.maab.host.Wait;
import com.elvovan.maab.widget.OtpView;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
  private final StubServers.Portal portal = new StubServers.Portal(0, null);
  private final MaabSettings settings = TheApplication.getSettings();
  private RegisterActivity activity;

  @Before
  public void setUp() throws Exception {
    // The portal must be started before its port is read, so that the URL below carries the port
    // it is actually bound to.
    portal.start();
    settings.setPortalUrl("http://127.0.0.1:" + portal.port());
    // Granted before the activity is built, so registration does not stop at a location request;
    // the refusal test revokes two of these afterwards.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION);
    activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    portal.stop();
  }

  /**
   * Returns the code input only once the latest dialog contains it, so callers can enter a code at
   * once.
   */
  private OtpView submitNumber(String number) {
    ((EditText) activity.findViewById(R.id.phone_number)).setText(number);
    activity.findViewById(R.id.fab).performClick();
    Wait.until("the code dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.otpview) != null);
    return ShadowDialog.getLatestDialog().findViewById(R.id.otpview);
  }

  /**
   * Takes the newest outbox message and keeps the six digits between ": " and the next space; "SMS
   * to +15550100123: 123456 is ..." gives "123456". A message that does not match comes back
   * whole, and an empty outbox throws at get(-1).
   */
  private String lastCode() {
    List<String> sms = portal.smsOutbox();
    return sms.get(sms.size() - 1).replaceAll(".*: (\\d{6}) .*", "$1");
  }

  @Test
  public void numberCodeAndRegistrationLogInAndOpenTheDashboard() {
    OtpView otp = submitNumber("5550100123");
    // The ten digits typed are stored and texted with a +1 prefix.
    assertTrue(portal.smsOutbox().get(0).startsWith("SMS to +15550100123: "));

    otp.setOTP(lastCode());
    // Login is set asynchronously after the code is entered, so the test polls the settings flag
    // instead of reading it at once.
    Wait.until("the dashboard", settings::isLogin);

    assertEquals("+15550100123", settings.getEdgeNumber());
    assertTrue(settings.getDeviceImei().length() >= 15);
    assertFalse(settings.getAccessToken().isEmpty());
    assertEquals(DashboardActivity.class.getName(), Screens.next(activity).getComponent().getClassName());
  }

  @Test
  public void aRefusedLocationIsAskedForAgainOnlyWhenTheUserAllowsItInTheLocationDialog() {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    submitNumber("5550100125").setOTP(lastCode());
    Wait.until("the location request", () -> Arrays.asList(shadowOf(activity).getLastRequestedPermission()
        .requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    // A result array of the same length as the request, every entry denied, stands for the user
    // refusing all asked permissions.
    int[] refused = new int[asked.requestedPermissions.length];
    Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
    // A refusal alone must not ask again: the last request is still the same object.
    assertSame(asked, shadowOf(activity).getLastRequestedPermission());

    // Only OK in the dialog shown after the refusal asks again, with the same permissions in a new
    // request.
    ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    assertArrayEquals(asked.requestedPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    assertFalse(settings.isLogin());
  }

  @Test
  public void shortNumberAndWrongCodeAreRefusedAndTheCodeCanBeSentAgain() {
    ((EditText) activity.findViewById(R.id.phone_number)).setText("5550");
    // Four digits are refused with a toast before anything is sent, so the outbox stays empty.
    activity.findViewById(R.id.fab).performClick();
    assertEquals("Please enter valid phone number!!", ShadowToast.getTextOfLatestToast());
    assertTrue(portal.smsOutbox().isEmpty());

    OtpView otp = submitNumber("5550100124");
    // Kept now, because the resend later opens another dialog that becomes the latest one.
    Dialog codeDialog = ShadowDialog.getLatestDialog();
    String sent = lastCode();
    // Picks a code certain to differ from the one sent: 111111 if the sent code is 000000,
    // otherwise 000000.
    otp.setOTP(sent.equals("000000") ? "111111" : "000000");
    Wait.until("the refusal", () -> "Invalid OTP".equals(Dialogs.latestMessage()));
    assertFalse(settings.isLogin());

    TextView resend = codeDialog.findViewById(R.id.resend_otp);
    assertEquals("Regenerate OTP", resend.getText().toString());
    resend.performClick();
    // The progress dialog opened by the resend, captured so the wait below can see it close.
    Dialog sending = ShadowDialog.getLatestDialog();
    // The app has the answer once its progress closes (a dialog left open outlives the test).
    Wait.until("a second code", () -> portal.smsOutbox().size() == 2 && !sending.isShowing());
  }
}
