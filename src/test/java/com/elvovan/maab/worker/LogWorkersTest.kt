/*
 * Runs LogUploadWorker and ClearLogWorker through WorkManager, forcing periodic runs with the test
 * driver. The upload test logs two lines and forces a run against a path the stub portal refuses,
 * which must keep the lines. It then forces a run against the portal's root and expects both lines
 * posted with serverName "Common" and the IMEI, after which the table is empty. The clean-up test
 * saves recent and twenty-day-old rows in BeeLogDB, BleLogDB and BeeLocationPacketDB, then starts
 * ClearLogWorker with different type and age settings and checks which rows each run removes.
 */
package com.elvovan.maab.worker

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.elvovan.maab.TheApplication
import com.elvovan.maab.db.BeeLocationPacketDB
import com.elvovan.maab.db.BeeLogDB
import com.elvovan.maab.db.BleLogDB
import com.elvovan.maab.db.shipment.ShipmentDBHelper
import com.elvovan.maab.host.Wait
import com.elvovan.maab.model.BeeLocationPacketVM
import com.elvovan.maab.service.ClearLogWorker
import com.elvovan.maab.util.Logger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubservers.StubServers

/** J23 log upload and J24 log clean-up, run as the app schedules them. */
@RunWith(RobolectricTestRunner::class)
class LogWorkersTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val settings = TheApplication.getSettings()

    /**
     * getAllLogData is a suspend call, so runBlocking waits for it on the test thread.
     */
    private fun storedLogs() = runBlocking { ShipmentDBHelper(context).getAllLogData().map { it.logData } }

    @Test
    fun loggedLinesAreUploadedToTheLogIngestAndThenCleared() {
        // The app's start runs the hourly upload once; it is let finish before the portal is set.
        fun upload() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(LogUploadWorker.TAG).get().single()
        // single() fails unless exactly one work item exists under the upload's unique name.
        Wait.until("the first upload run to end") { upload().state != WorkInfo.State.RUNNING }
        val portal = StubServers.Portal(0, null)
        portal.start()
        try {
            // The port is read after start, so the URL points at the port the portal is bound to.
            settings.portalUrl = "http://127.0.0.1:" + portal.port()
            settings.deviceImei = "356938035643809"
            Logger.log("J23 first line")
            Logger.log("J23 second line")
            // Waits because the lines may reach the table only after Logger.log returns.
            Wait.until("the lines in the log table") { storedLogs().count { "J23" in it } == 2 }

            // A run whose upload the server refuses (no log ingest at this path) keeps the lines.
            settings.portalUrl = "http://127.0.0.1:" + portal.port() + "/elsewhere"
            // setPeriodDelayMet runs the periodic work now rather than after its period. The wait
            // below keeps the good URL from being set while that refused run is still going.
            WorkManagerTestInitHelper.getTestDriver(context)!!.setPeriodDelayMet(upload().id)
            Wait.until("the refused upload run to end") { upload().state != WorkInfo.State.RUNNING }
            settings.portalUrl = "http://127.0.0.1:" + portal.port()

            // The hourly upload that TheApplication schedules comes round.
            WorkManagerTestInitHelper.getTestDriver(context)!!.setPeriodDelayMet(upload().id)

            Wait.until("the upload") { portal.logEntries().any { "J23 second line" in it } }
            assertTrue(portal.logEntries().any {
                "\"serverName\":\"Common\"" in it && "\"deviceIMEI\":\"356938035643809\"" in it && "J23 first line" in it
            })
            // The table is emptied only after an upload the portal accepts.
            Wait.until("the cleared log table") { storedLogs().none { "J23" in it } }
        } finally {
            portal.stop()
        }
    }

    @Test
    fun clearLogsDeletesByTypeAndAge() {
        // 20 × 24 × 60 × 60 × 1000 = 1,728,000,000 ms; the L keeps the arithmetic in long.
        val twentyDaysAgo = System.currentTimeMillis() - 20L * 24 * 60 * 60 * 1000
        BeeLogDB(BeeLogDB.TYPE_INFO, "recent maab").save()
        BeeLogDB(BeeLogDB.TYPE_INFO, "old maab").apply { createdAt = twentyDaysAgo }.save()
        BleLogDB("recent ble", BleLogDB.TYPE_INFO).save()
        BleLogDB("old ble", BleLogDB.TYPE_INFO).apply { createdAt = twentyDaysAgo }.save()
        // The same old packet is saved twice, once marked sent and once unsent.
        val oldPacket = BeeLocationPacketVM().apply { createdAt.set(twentyDaysAgo) }
        BeeLocationPacketDB(oldPacket).apply { setSent(true) }.save()
        BeeLocationPacketDB(oldPacket).save()

        // Waits for any running clean-up before changing the type and age it reads, then starts a
        // new run.
        fun clear(type: String, time: String) {
            Wait.until("the last clean-up to end") {
                WorkManager.getInstance(context).getWorkInfosForUniqueWork(ClearLogWorker.TAG).get()
                    .none { it.state == WorkInfo.State.RUNNING }
            }
            settings.logDeleteType = type
            settings.logDeleteTime = time
            ClearLogWorker.startWorker(context)
        }
        // Keeps only this test's MAAB rows, so other rows in BeeLogDB do not affect the
        // comparisons.
        fun maab() = BeeLogDB.listAll(BeeLogDB::class.java).map { it.message }.filter { "maab" in it }
        fun ble() = BleLogDB.listAll(BleLogDB::class.java).map { it.message }

        // Twenty days is past 15, so the old MAAB log and the old sent packet go. The unsent
        // packet and both BLE logs stay.
        clear(ClearLogWorker.ClearType.MAAB, "15 Days")
        // Old packets go too, but only once sent.
        Wait.until("the old MAAB log and sent packet to go") {
            maab() == listOf("recent maab") && BeeLocationPacketDB.count<BeeLocationPacketDB>(BeeLocationPacketDB::class.java) == 1L
        }
        assertEquals(listOf("recent ble", "old ble"), ble())
        assertEquals(1, BeeLocationPacketDB.getUnsentCount())

        // Twenty days is past 7, so only the old BLE row goes.
        clear(ClearLogWorker.ClearType.BLE, "7 Days")
        Wait.until("the old BLE log to go") { ble() == listOf("recent ble") }

        // Type ALL with "0 Days" removes even the recent rows of both logs.
        clear(ClearLogWorker.ClearType.ALL, "0 Days")
        Wait.until("every log to go") { maab().isEmpty() && ble().isEmpty() }
    }
}
