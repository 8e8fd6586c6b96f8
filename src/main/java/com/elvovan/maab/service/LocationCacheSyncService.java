package com.elvovan.maab.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.elvovan.beacon.libs.BeaconDevice;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.model.BaseStation;
import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.task.SendUpdateTask;
import com.elvovan.maab.util.Logger;
import com.elvovan.maab.util.Logs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resends cached location packets: on each start it sends one chunk of unsent BeeLocationPacketDB
 * rows through SendUpdateTask, marks each delivered row as sent, and stops when done.
 */
public class LocationCacheSyncService extends Service {

    private static final String TAG = "cache_sync";

    private ExecutorService executor;
    /**
     * Cleared in onDestroy (MaabSettings.stopSyncCacheMessages) so a running sync stops after the
     * packet in flight.
     */
    private volatile boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        running = true;
    }

    /**
     * Every start queues one chunk; starts that arrive during a sync run after it, on the same
     * thread, and pick up only rows still unsent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            syncChunk();
            // Stops only if no later start is waiting for its own chunk.
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    /**
     * Sends up to getSyncMsgCount() packets, newest first. A failed send ends the chunk, since the
     * listener is then unreachable and each further try would wait for its timeout; the rest stay
     * unsent for the next sync.
     */
    private void syncChunk() {
        MaabSettings settings = TheApplication.getSettings(this);
        List<BeeLocationPacketDB> unsent = BeeLocationPacketDB.getUnSentChunk(settings.getSyncMsgCount());
        Logs.i(TAG, "unsent packets in chunk: " + unsent.size());
        if (unsent.isEmpty()) {
            return;
        }
        Logger.log("Cache sync: sending " + unsent.size() + " cached packets");

        Gson gson = new Gson();
        int sentCount = 0;
        for (BeeLocationPacketDB row : unsent) {
            if (!running) {
                break;
            }
            BeeLocationPacketVM packet = row.toBeeLocationPacketVM();
            // Marks the packet as a resend, so the send keeps the stored sequence number as it is.
            packet.isFromCache.set(true);

            List<BeaconDevice> beacons = null;
            if (row.getBleList() != null && !row.getBleList().isEmpty()) {
                beacons = gson.fromJson(row.getBleList(), new TypeToken<List<BeaconDevice>>() {}.getType());
            }
            List<BaseStation> stations = null;
            if (row.getStations() != null && !row.getStations().isEmpty()) {
                stations = gson.fromJson(row.getStations(), new TypeToken<List<BaseStation>>() {}.getType());
            }

            // A packet stored without beacons goes out like a live one without beacons: with an
            // empty list rather than none.
            boolean sent = new SendUpdateTask(this).doSend(packet,
                    beacons != null ? beacons : new ArrayList<>(), stations);
            if (!sent) {
                Logger.log("Cache sync: send failed, " + (unsent.size() - sentCount) + " packets left unsent");
                break;
            }
            row.setSent(true);
            row.save();
            sentCount++;
        }
        Logger.log("Cache sync: " + sentCount + " cached packets sent");
    }

    @Override
    public void onDestroy() {
        running = false;
        executor.shutdown();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
