/*
 * Draws stored location packets as a line on a Google map and offers menu actions to redraw it or
 * delete every stored packet. onCreate requests the map from the fragment asynchronously, and
 * onMapReady keeps the map and draws. refreshData rebuilds the polylines from BeeLocationPacketDB
 * on each call and keeps the new ones in fields so the next call can remove them. Both menu
 * actions end in refreshData.
 */
package com.elvovan.maab.activity;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elvovan.maab.R;
import com.elvovan.maab.db.BeeLocationPacketDB;

import java.util.List;

public class LocalMapActivitiy extends AppCompatActivity implements OnMapReadyCallback {
    private final static String TAG = "loclogact";
    private GoogleMap mMap;
    private Polyline mPolylinePathsense;
    private Polyline mPolylineGoogleplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_map_activitiy);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Called once the map is available; draws the stored location packets.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Log.i(TAG, "mapReady");
        refreshData();
    }

    public void refreshData() {
        Log.i(TAG, "refreshData");
        // Menu actions can arrive before onMapReady. With no map there is nothing to draw on yet,
        // and onMapReady will draw later.
        if (mMap == null) {
            return;
        }
        // Removing the previous lines stops each refresh from stacking another copy on the map.
        if (this.mPolylinePathsense != null) {
            mPolylinePathsense.remove();
        }
        if (this.mPolylineGoogleplay != null) {
            mPolylineGoogleplay.remove();
        }
        PolylineOptions optionsPathsense = new PolylineOptions();
        optionsPathsense.color(getResources().getColor(R.color.cyan_600));
        PolylineOptions optionsGooglePlay = new PolylineOptions();
        optionsGooglePlay.color(getResources().getColor(R.color.green_600));
        List<BeeLocationPacketDB> totalPackets = BeeLocationPacketDB.getAll();
        Log.i(TAG, "totalPackets:" + totalPackets.size());
        // After the loop, last holds the final packet with both coordinates, in the order getAll
        // returns them.
        LatLng last = null;
        for (BeeLocationPacketDB packetDB : totalPackets) {
            // Packets missing either coordinate are skipped, so neither value is unboxed into
            // LatLng while null.
            if (packetDB.getLatitude() == null || packetDB.getLongitude() == null) {
                continue;
            }
            last = new LatLng(packetDB.getLatitude(), packetDB.getLongitude());
            optionsGooglePlay.add(
                    new LatLng(packetDB.getLatitude(), packetDB.getLongitude())
            );
        }
        mPolylinePathsense = mMap.addPolyline(optionsPathsense);
        mPolylineGoogleplay = mMap.addPolyline(optionsGooglePlay);
        // With no usable packet the camera stays where it is. Otherwise it centers on the last
        // point at zoom level 18.
        if (last != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, 18));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            try {
                // If the delete throws SQLiteException, the trace is printed and refreshData is
                // skipped, so the old lines stay on the map.
                BeeLocationPacketDB.deleteAll(BeeLocationPacketDB.class, null, null);
                refreshData();
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            }
        } else if (item.getItemId() == R.id.action_refresh) {
            refreshData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true displays the inflated menu, which supplies the clear and refresh items
        // handled above.
        getMenuInflater().inflate(R.menu.menu_local_map, menu);
        return true;
    }
}
