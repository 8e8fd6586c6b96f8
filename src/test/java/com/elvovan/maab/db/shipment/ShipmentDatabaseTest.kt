/*
 * Tests the Room DAOs directly on an in-memory database, then tests the getDatabase singleton
 * under two racing callers. The round trip inserts a row into each table and reads it back. It
 * then applies each update query and checks that only its own column changed. Finally it deletes
 * every table and checks that the single-row getters return null and the list getter returns
 * empty. The second test clears the singleton's INSTANCE field by reflection and releases two
 * threads into getDatabase together.
 */
package com.elvovan.maab.db.shipment

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.elvovan.maab.model.shipment.Cases
import com.elvovan.maab.model.shipment.DriverData
import com.elvovan.maab.model.shipment.ShipmentData
import com.elvovan.maab.model.shipment.ShipmentPayload
import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.model.shipment.WaypointStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShipmentDatabaseTest {
    /**
     * Each test instance builds its own empty in-memory database, kept apart from the getDatabase
     * singleton, and close() releases it after every test.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), ShipmentDatabase::class.java).build()

    @After fun close() = db.close()

    @Test
    fun shipmentRoundTrip() = runBlocking {
        db.shipmentDataDao().insertShipmentData(ShipmentData(shipmentName = "S-1", shipmentUUID = "u1", driverName = "Ann", accessToken = "t1"))
        db.driverDataDao().insertDriverData(DriverData("Ann", "bee-7"))
        // Stop 2 is inserted before stop 1, so the ordered read checked below cannot pass through
        // insertion order alone.
        db.waypointDao().insertWaypoint(Waypoint(waypointId = "w2", waypointName = "Dock B", beaconImei = "aa11,BB22", stopNo = 2, caseIds = "c2"))
        db.waypointDao().insertWaypoint(Waypoint(waypointId = "w1", waypointName = "Dock A", beaconImei = "cc33", stopNo = 1, caseIds = "c1"))
        db.waypointStatusDao().insertWaypointStatus(WaypointStatus("Dock A", scanCounts = 1, hasReached = true))
        db.casesDao().insertCases(Cases("c1", "10 boxes"))

        assertEquals("S-1", db.shipmentDataDao().getShipmentData().shipmentName)
        assertEquals("bee-7", db.driverDataDao().getDriverData("Ann").deviceName)
        assertEquals(listOf("Dock A", "Dock B"), db.waypointDao().getWaypoints().map { it.waypointName })
        // Dock B is found by the lower-case form of the second of its comma-separated IMEIs, so
        // the lookup matches one entry within the list and ignores case.
        assertEquals("Dock B", db.waypointDao().getWaypointByIMEI("bb22").waypointName)
        assertEquals("10 boxes", db.casesDao().getCases("c1").productDetail)
        assertTrue(db.waypointStatusDao().getWaypointStatus("Dock A").hasReached)

        db.waypointStatusDao().updateScanCount(4, "Dock A")
        db.waypointStatusDao().updateEntryTime(1000L, "Dock A")
        db.waypointStatusDao().updateExitTime(2000L, "Dock A")
        db.waypointStatusDao().updateReportedOn(3000L, "Dock A")
        db.waypointDao().updateWaypointArrival("Dock A", 1000L)
        db.shipmentDataDao().updateAccessToken("t2")
        assertEquals(4, db.waypointStatusDao().getScanCount("Dock A"))
        // Each update touched only its own column: reportedOn 3000, entry 1000, exit 2000, scan
        // count 4, and hasReached keeps the true it was inserted with.
        assertEquals(WaypointStatus("Dock A", 3000L, 1000L, 2000L, 4, true), db.waypointStatusDao().getWaypointStatus("Dock A"))
        assertEquals(1000L, db.waypointDao().getWaypoint("Dock A").arrival)
        assertEquals("t2", db.shipmentDataDao().getAccessToken())

        db.shipmentPayloadDao().insertShipmentPayload(ShipmentPayload(alertUUID = "a1", event = "SHIPMENT_START", reportedOn = 10L))
        db.shipmentPayloadDao().insertShipmentPayload(ShipmentPayload(alertUUID = "a2", event = "WAYPOINT_EXITED", reportedOn = 20L))
        // The WAYPOINT_EXITED row is both the later insert and the later reportedOn, so this check
        // does not tell which of the two decides.
        assertEquals("WAYPOINT_EXITED", db.shipmentPayloadDao().getEvent())
        // Reports 1 while a SHIPMENT_START row is stored, even though a later event follows it.
        assertEquals(1, db.shipmentPayloadDao().isShipmentActive())

        db.shipmentDataDao().deleteAllShipmentData()
        db.waypointDao().deleteAllWaypoints()
        db.waypointStatusDao().deleteAllWaypointStatus()
        db.casesDao().deleteAllCases()
        db.shipmentPayloadDao().deleteAllShipmentPayloads()
        assertNull(db.shipmentDataDao().getShipmentData())
        assertEquals(0, db.waypointDao().getWaypoints().size)
        assertNull(db.waypointStatusDao().getWaypointStatus("Dock A"))
        assertNull(db.casesDao().getCases("c1"))
        assertNull(db.shipmentPayloadDao().getEvent())
    }

    @Test
    fun twoFirstCallersShareOneDatabase() {
        val built = arrayOfNulls<ShipmentDatabase>(2)
        // Each thread writes its own slot, so the two results can be compared after both are
        // joined.
        val callers = (0..1).map { Thread { built[it] = ShipmentDatabase.getDatabase(ApplicationProvider.getApplicationContext()) } }
        // Both callers wait at the builder's lock, then go through it one after the other; the
        // instance is dropped under that lock, so no other caller can build one before them
        synchronized(ShipmentDatabase) {
            // INSTANCE is set to null so that both threads find no instance and must go through
            // the locked build path.
            ShipmentDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            callers.forEach { it.start() }
            // Polls until both threads are blocked on the monitor held here, so neither can start
            // before the other is also waiting.
            callers.forEach { while (it.state != Thread.State.BLOCKED) Thread.sleep(5) }
        }
        callers.forEach { it.join() }
        // The second caller through the lock must reuse the first caller's instance instead of
        // building its own.
        assertSame(built[0], built[1])
    }
}
