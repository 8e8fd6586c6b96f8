package com.elvovan.maab.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.host.Screens;
import com.elvovan.maab.host.Wait;
import com.elvovan.maab.model.BeeLocationPacketVM;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5: the Dashboard's device card, unsynced count, BLE details sheet and options menu. */
@RunWith(RobolectricTestRunner.class)
public class DashboardCardAndMenuTest {
  private final MaabSettings settings = TheApplication.getSettings();
  private DashboardActivity dashboard;

  @Before
  public void openDashboard() {
    settings.setDeviceImei("356938035643809");
    settings.setEdgeNumber("+4915112345678");
    settings.setBLEList("[\"C1A2B3C4D5E6\"]");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION);
    dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
  }

  private String text(int id) {
    return ((TextView) dashboard.findViewById(id)).getText().toString();
  }

  @Test
  public void cardShowsTheDeviceTheLastPingAndTheUnsyncedCount() {
    assertEquals("356938035643809", text(R.id.txt_imei));
    assertEquals("+4915112345678", text(R.id.txt_phon_no));
    assertEquals("V3.11.12-rc855", text(R.id.app_version));

    // A packet sent sets the last ping through the application's observer.
    TheApplication.getInstance().getObserver().setValue("18-12-2026 10:15:00");
    assertEquals("18-12-2026 10:15:00", text(R.id.txt_last_ping));

    new BeeLocationPacketDB(new BeeLocationPacketVM()).save();
    new BeeLocationPacketDB(new BeeLocationPacketVM()).save();
    dashboard.findViewById(R.id.cahche_msg_title).performClick();
    Wait.until("the unsynced count", () -> dashboard.findViewById(R.id.catch_count).getVisibility() == View.VISIBLE);
    assertEquals("2 message out of sync.", text(R.id.catch_count));
  }

  @Test
  public void bleDetailsSheetListsTheShipmentBeacons() {
    dashboard.detailDialogue(null);
    Dialog sheet = ShadowDialog.getLatestDialog();
    RecyclerView list = sheet.findViewById(R.id.list);
    list.measure(0, 0);
    list.layout(0, 0, 1000, 1000);
    assertEquals(1, list.getAdapter().getItemCount());
    assertEquals("c1a2b3c4d5e6", ((TextView) list.getChildAt(0).findViewById(R.id.tv_imei)).getText().toString());
    assertEquals("N/A", ((TextView) list.getChildAt(0).findViewById(R.id.tv_last_seen)).getText().toString());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void menuOpensSettingsBehindThePasswordNotificationsWithTheBadgeAndAccount() {
    settings.setSettingPasswordValue(true);
    shadowOf(dashboard).clickMenuItem(R.id.action_settings);
    Dialog password = ShadowDialog.getLatestDialog();
    TextView input = password.findViewById(R.id.min_input);
    input.setText("123@MAAB");
    password.findViewById(R.id.continue_btn).performClick();
    assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
    assertNull(Screens.next(dashboard));
    input.setText("678@MAAB");
    password.findViewById(R.id.continue_btn).performClick();
    assertEquals(SettingActivity.class.getName(), Screens.next(dashboard).getComponent().getClassName());

    settings.setNotificationCount(3);
    assertEquals(dashboard.getColor(R.color.red), badgeColour());
    shadowOf(dashboard).clickMenuItem(R.id.ic_notification);
    assertEquals(NotificationActivity.class.getName(), Screens.next(dashboard).getComponent().getClassName());

    shadowOf(dashboard).clickMenuItem(R.id.action_account);
    assertEquals(AccountActivity.class.getName(), Screens.next(dashboard).getComponent().getClassName());
  }

  /** The colour the notification icon shows where its count badge sits (top right). */
  private int badgeColour() {
    Menu menu = new RoboMenu(dashboard);
    dashboard.onCreateOptionsMenu(menu);
    dashboard.onPrepareOptionsMenu(menu);
    Drawable icon = menu.findItem(R.id.ic_notification).getIcon();
    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    icon.setBounds(0, 0, 100, 100);
    icon.draw(new Canvas(bitmap));
    return bitmap.getPixel(74, 6);
  }
}
