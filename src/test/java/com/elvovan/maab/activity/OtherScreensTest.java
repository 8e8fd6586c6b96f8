/*
 * Checks five other screens with Robolectric: Notifications, Account, log files, log viewer and
 * local map. Each test seeds the app's records or settings, builds the activity, then reads its
 * views. List contents go through rows, which forces a layout pass so RecyclerView creates its
 * children. Background work is flushed with Wait.until, the main looper, or a paused executor
 * whose tasks run only when the test says. The thread test checks that the log viewer's list
 * changes only when the main looper runs.
 */
package com.elvovan.maab.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.adapter.BeeLogAdapter;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.db.NotificationDB;
import com.elvovan.maab.host.Wait;
import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.model.GpsLocationStateVM;
import com.elvovan.maab.util.Logger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J11-J15: the Notifications, Account, Log files, log viewer and local map screens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
  /**
   * The test class shares the application's settings object.
   */
  private final MaabSettings settings = TheApplication.getSettings();

  /** The texts of one view id in each row the list shows. */
  private static List<String> rows(RecyclerView list, int id) {
    // A fixed 1000 by 5000 measure and layout make the RecyclerView bind its rows; without a
    // layout pass getChildCount is 0, and only rows that fit in that height are counted.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1000, 5000);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
    }
    return texts;
  }

  @Test
  public void notificationsListNewestFirstAndClearTheBadgeCount() {
    // With no records, the empty message is shown.
    NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
    assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_msg).getVisibility());

    // Two received records; their save raises the stored badge count to 2.
    for (String text : new String[] {"Device PRF change request.", "Listener change request."}) {
      NotificationDB record = new NotificationDB();
      record.setMessage(text);
      record.setCreateAt(System.currentTimeMillis());
      record.setReceived(true);
      record.save();
    }
    assertEquals(2, (int) settings.getNotificationCount());
    // Opening the screen lists the later record first and resets the badge count to 0.
    NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
    assertEquals(View.GONE, screen.findViewById(R.id.empty_msg).getVisibility());
    assertEquals(List.of("Listener change request.", "Device PRF change request."),
        rows(screen.findViewById(R.id.recycler_view), R.id.message));
    assertEquals(0, (int) settings.getNotificationCount());
  }

  @Test
  public void accountShowsTheRegisteredDevice() {
    // The settings are written before the activity is built, because the screen reads them during
    // setup.
    settings.setDeviceImei("356938035643809");
    settings.setEdgeNumber("+4915112345678");
    settings.setPortalUrl("http://127.0.0.1:8080");
    settings.setVersionName("3.11.12");
    AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
    assertEquals("AND43809", ((TextView) screen.findViewById(R.id.name)).getText().toString());
    assertEquals("356938035643809", ((TextView) screen.findViewById(R.id.text_imei)).getText().toString());
    assertEquals("+4915112345678", ((TextView) screen.findViewById(R.id.text_phone)).getText().toString());
    assertEquals("http://127.0.0.1:8080", ((TextView) screen.findViewById(R.id.server_address)).getText().toString());
    assertEquals("3.11.12", ((TextView) screen.findViewById(R.id.app_version)).getText().toString());
  }

  @Test
  public void logFilesAreListedAndSharedThroughTheFileProvider() throws Exception {
    // Writing one log line makes the log file exist, so the list has exactly one entry, named
    // after settings.getFileName() with ".txt".
    Logger.log("log files screen test line");
    ShowLogFileActivity screen = Robolectric.buildActivity(ShowLogFileActivity.class).setup().get();
    RecyclerView list = screen.findViewById(R.id.file_list);
    String fileName = settings.getFileName() + ".txt";
    assertEquals(List.of(fileName), rows(list, R.id.file_name));

    // The share icon starts an ACTION_SEND whose stream and data are the same content URI from the
    // app's file provider, ending in /MaaB/ and the file name.
    list.getChildAt(0).findViewById(R.id.share_icn).performClick();
    Intent share = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("elvovan.maab.fileprovider", shared.getAuthority());
    assertEquals(shared, share.getData());
    assertTrue(shared.getPath().endsWith("/MaaB/" + fileName));
    // The provider resolves the shared address to the log file.
    try (Cursor file = screen.getContentResolver().query(shared, null, null, null, null)) {
      file.moveToFirst();
      assertEquals(fileName, file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
      assertEquals(new File(settings.getFilePath()).length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
    }
  }

  @Test
  public void logViewerSearchesFiltersByAgeClearsAndRefreshes() {
    new BeeLogDB(BeeLogDB.TYPE_INFO, "scan found beacon A").save();
    new BeeLogDB(BeeLogDB.TYPE_ERROR, "upload failed").save();
    // 2 * 60 * 60_000 = 7,200,000 ms, so this entry is two hours old.
    BeeLogDB old = new BeeLogDB(BeeLogDB.TYPE_INFO, "scan found beacon B");
    old.setCreatedAt(System.currentTimeMillis() - 2 * 60 * 60_000);
    old.save();
    BeeLogActivity screen = Robolectric.buildActivity(BeeLogActivity.class).setup().get();
    RecyclerView list = screen.findViewById(R.id.recycler_view);
    SwipeRefreshLayout refreshing = screen.findViewById(R.id.swiper_refresh_layout);
    // Waits until refreshing stops and the list shows every stored row.
    Wait.until("the log rows", () -> !refreshing.isRefreshing() && rows(list, R.id.message).size() == BeeLogDB.count(BeeLogDB.class));

    ((TextView) screen.findViewById(R.id.search)).setText("SCAN found");
    Wait.until("the search", () -> !refreshing.isRefreshing());
    assertEquals(List.of("scan found beacon A", "scan found beacon B"), rows(list, R.id.message));
    ((Spinner) screen.findViewById(R.id.spinner_action)).setSelection(3);
    ShadowLooper.idleMainLooper();
    Wait.until("the age filter", () -> !refreshing.isRefreshing());
    assertEquals(List.of("scan found beacon A"), rows(list, R.id.message));

    // Clear empties both the table and the list; a row saved afterwards appears only after
    // refresh.
    shadowOf(screen).clickMenuItem(R.id.action_clear);
    Wait.until("the cleared list", () -> !refreshing.isRefreshing() && rows(list, R.id.message).isEmpty());
    assertEquals(0, BeeLogDB.count(BeeLogDB.class));
    new BeeLogDB(BeeLogDB.TYPE_DEBUG, "written after the clear").save();
    shadowOf(screen).clickMenuItem(R.id.action_refresh);
    Wait.until("the refreshed list", () -> rows(list, R.id.message).equals(List.of("written after the clear")));
  }

  @Test
  public void logViewerChangesItsListOnlyOnTheUiThread() {
    // The viewer's loads and searches wait on this worker until it is run.
    PausedExecutorService worker = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(worker);
    new BeeLogDB(BeeLogDB.TYPE_INFO, "scan found beacon A").save();
    BeeLogActivity screen = Robolectric.buildActivity(BeeLogActivity.class).setup().get();
    RecyclerView list = screen.findViewById(R.id.recycler_view);
    // runAll does the background load and idleMainLooper delivers its result; both steps are
    // needed before rows are read.
    worker.runAll();
    ShadowLooper.idleMainLooper();
    new BeeLogDB(BeeLogDB.TYPE_ERROR, "upload failed").save();
    shadowOf(screen).clickMenuItem(R.id.action_refresh);
    // Between runAll and idling the main looper, the shown rows still hold the old list.
    worker.runAll();
    assertEquals(List.of("scan found beacon A"), rows(list, R.id.message));
    ShadowLooper.idleMainLooper();
    assertEquals(List.of("scan found beacon A", "upload failed"), rows(list, R.id.message));
    // Two quick keystrokes: the adapter's list is replaced once, by the last search.
    TextView search = screen.findViewById(R.id.search);
    // Two searches queued before the worker runs.
    search.setText("s");
    search.setText("sc");
    worker.runAll();
    // After the worker runs, newData still equals defaultList, and only idling the main looper
    // narrows the rows to the one "sc" match.
    assertEquals(screen.defaultList, screen.newData);
    ShadowLooper.idleMainLooper();
    assertEquals(List.of("scan found beacon A"), rows(list, R.id.message));

    // The adapter's own filter works off the main thread on a device, so it leaves the shown rows.
    BeeLogAdapter adapter = new BeeLogAdapter(screen, new ArrayList<>(screen.defaultList));
    // performFiltering is called directly, as it would be off the main thread; the adapter still
    // reports 2 items afterwards.
    ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering", ClassParameter.from(CharSequence.class, "upload"));
    assertEquals(2, adapter.getItemCount());
  }

  /**
   * Latitude and longitude may be null, which saves a packet without coordinates.
   */
  private static void savePacket(Double latitude, Double longitude) {
    BeeLocationPacketVM packet = new BeeLocationPacketVM();
    GpsLocationStateVM gps = new GpsLocationStateVM();
    gps.latitude.set(latitude);
    gps.longitude.set(longitude);
    packet.gpsLocationState.set(gps);
    new BeeLocationPacketDB(packet).save();
  }

  @Test
  public void localMapDrawsTheCachedPositionsAsALineClearsAndRefreshes() {
    // Four packets, one without coordinates; the line gets only the three with coordinates, in
    // save order.
    savePacket(52.5200, 13.4050);
    savePacket(null, null);
    savePacket(52.5210, 13.4070);
    savePacket(52.5230, 13.4100);
    LocalMapActivitiy screen = Robolectric.buildActivity(LocalMapActivitiy.class).setup().get();
    GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
    ShadowLooper.idleMainLooper();

    // The second polyline holds the path, and the camera centres on the last point at zoom 18.
    assertEquals("[52.52,13.405, 52.521,13.407, 52.523,13.41]", points(map[0].getPolylines().get(1)));
    LatLng camera = map[0].getCameraPosition().target;
    assertEquals("52.523,13.41", camera.latitude + "," + camera.longitude);
    assertEquals(18f, map[0].getCameraPosition().zoom, 0f);

    // Clear deletes the packets and empties the second polyline, while the map keeps two
    // polylines.
    shadowOf(screen).clickMenuItem(R.id.action_clear);
    assertEquals(0, BeeLocationPacketDB.count(BeeLocationPacketDB.class));
    assertEquals(2, map[0].getPolylines().size());
    assertEquals("[]", points(map[0].getPolylines().get(1)));

    // Refresh redraws the line from the table, which now holds one packet.
    savePacket(48.1370, 11.5750);
    shadowOf(screen).clickMenuItem(R.id.action_refresh);
    assertEquals("[48.137,11.575]", points(map[0].getPolylines().get(1)));
  }

  /**
   * Formats each point with Double's toString, so 52.5200 prints as "52.52".
   */
  private static String points(Polyline line) {
    List<String> texts = new ArrayList<>();
    for (LatLng p : line.getPoints()) texts.add(p.latitude + "," + p.longitude);
    return texts.toString();
  }
}
