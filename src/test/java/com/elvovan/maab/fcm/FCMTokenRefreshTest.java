/*
 * Runs FCMTokenRefresh against a local stub portal on which a device has been registered with an
 * old push token before each test. The setup drives the portal's API in order: checkDevice yields
 * the IMEI, the OTP is taken from the portal's SMS outbox and verified, and registerDevice returns
 * the access token that is stored in settings along with the IMEI. checkToken runs one refresh
 * from a DetailsActivity and waits for its completion callback. portalKnowsTheCurrentToken then
 * asks the portal whether the token now in settings verifies for that IMEI.
 */
package com.elvovan.maab.fcm;

import static org.junit.Assert.*;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.activity.DetailsActivity;
import com.elvovan.maab.host.Wait;
import com.elvovan.maab.model.VerifyDeviceRequest;
import com.elvovan.maab.retrofitservices.ApiClient;
import com.elvovan.maab.retrofitservices.RegisterRequest;
import com.elvovan.maab.retrofitservices.RetrofitApiInterface;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import java.io.IOException;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class FCMTokenRefreshTest {
  private final StubServers.Portal portal = new StubServers.Portal(0, null);
  private final MaabSettings settings = TheApplication.getSettings();
  private RetrofitApiInterface api;

  /** A device registered on the portal with an older push token, as after a reinstall. */
  @Before
  public void registerDevice() throws Exception {
    portal.start();
    // The portal URL is stored in settings before the API client is created on the next line.
    settings.setPortalUrl("http://127.0.0.1:" + portal.port());
    api = ApiClient.getClient().create(RetrofitApiInterface.class);
    String imei = api.checkDevice("+15550100125").execute().body().getData().getImei();
    List<String> sms = portal.smsOutbox();
    // Keeps only the six digits after ": " in the latest SMS, e.g. "code: 123456 valid" gives
    // "123456".
    api.verifyOtp(sms.get(sms.size() - 1).replaceAll(".*: (\\d{6}) .*", "$1"), "+15550100125").execute();
    RegisterRequest register = new RegisterRequest();
    register.setImei(imei);
    register.setMobile_number("+15550100125");
    register.setFcm_token("token-before-reinstall");
    // The access token comes from the access_token field of the registration's JSON body.
    settings.setAccessToken(api.registerDevice(register).execute().body().get("access_token").getAsString());
    settings.setDeviceImei(imei);
  }

  @After
  public void stop() {
    portal.stop();
  }

  private boolean portalKnowsTheCurrentToken() throws Exception {
    VerifyDeviceRequest request = new VerifyDeviceRequest();
    request.setImei(settings.getDeviceImei());
    request.setFcm_token(settings.getFcmToken());
    // True only for a 2xx response, so a refused or unknown token yields false rather than an
    // exception.
    return api.verifyFCM(request).execute().isSuccessful();
  }

  private void checkToken() {
    // A one-element array serves as the flag because a Java lambda can only capture effectively
    // final locals.
    boolean[] done = {false};
    new FCMTokenRefresh(Robolectric.buildActivity(DetailsActivity.class).setup().get(), () -> done[0] = true)
        .checkToken();
    // The completion callback is the only sign that the check has ended, including when it fails.
    Wait.until("the token check", () -> done[0]);
  }

  @Test
  public void aTokenThePortalDoesNotKnowIsRefreshed() throws Exception {
    checkToken();
    assertFalse(settings.getFcmToken().isEmpty());
    assertTrue(portalKnowsTheCurrentToken());
  }

  /** Push registration with Google's service out of reach: every token fetch fails. */
  @Implements(FirebaseMessaging.class)
  public static class ShadowUnreachablePushService {
    @Implementation
    protected Task<String> getToken() {
      // Returns a task that has already failed, so every token fetch fails at once.
      return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
  }

  @Test
  @Config(shadows = ShadowUnreachablePushService.class)
  public void aTokenThatCannotBeFetchedStillEndsTheCheck() {
    // Passes only if the completion callback still runs, since Wait.until is the only check here.
    checkToken();
  }

  @Test
  public void aRefreshWithoutTheDevicesAccessTokenIsRefused() throws Exception {
    // Replaces the access token with one the portal never issued, so the refresh is refused while
    // the check still ends.
    settings.setAccessToken("not-issued");
    checkToken();
    assertFalse(portalKnowsTheCurrentToken());
  }
}
