/*
 * Tests ShipmentDBHelper on the app's database by storing a shipment parsed from the stub server's
 * shipment.json, then inserting waypoint events and rereading the stored waypoint until the
 * helper's background writes show. Reads go through the helper's suspend getter via runBlocking,
 * and the callback-based active check becomes a blocking call through Wait.until. The events must
 * come in order: reached, then exited, then start, and only the start event makes the shipment
 * active.
 */
package com.elvovan.maab.db.shipment

import androidx.test.core.app.ApplicationProvider
import com.elvovan.maab.TheApplication
import com.elvovan.maab.host.Wait
import com.elvovan.maab.model.shipment.ShipmentData
import com.elvovan.maab.model.shipment.ShipmentPayload
import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.util.shipment.ShipmentPayloadParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShipmentDBHelperTest {
    private val helper = ShipmentDBHelper(ApplicationProvider.getApplicationContext())
    private val pharmacy = "North Pharmacy (NPH-1)"

    private fun stored(): ShipmentData? = runBlocking { helper.getShipmentData() }
    /**
     * Rereads the stored shipment on each call, so a Wait.until polling it sees each newer write;
     * it needs a stored shipment, since !! fails on null and first fails when no waypoint carries
     * the pharmacy name.
     */
    private fun waypoint(): Waypoint = stored()!!.waypoints.first { it.waypointName == pharmacy }

    /**
     * Builds a one-waypoint payload whose alertUUID repeats the event name and whose reportedOn is
     * the later of the two times, e.g. arrival 1768467600 and dept 1768468500 give 1768468500.
     */
    private fun event(event: String, arrival: Long, dept: Long) = ShipmentPayload(alertUUID = event, event = event,
        reportedOn = maxOf(arrival, dept), shipmentData = ShipmentData(waypoints = arrayListOf(
            Waypoint(waypointName = pharmacy, arrival = arrival, dept = dept))))

    private fun active(): Boolean {
        // Stays null until the helper's callback runs, which may be after hasActiveShipment
        // returns; Wait.until polls for that.
        var active: Boolean? = null
        helper.hasActiveShipment { active = it }
        Wait.until("the active check") { active != null }
        return active!!
    }

    @Test
    fun reachedAndExitedEventsSetTheWaypointsEntryAndExit() {
        var inserted = false
        helper.insertShipmentData(ShipmentPayloadParser.parseShipmentData(File("stubs/servers/shipment.json").readText())) {
            inserted = true
        }
        Wait.until("the stored shipment") { inserted }

        helper.insertShipmentPayload(event("WAYPOINT_REACHED", 1768467600L, 0L))
        Wait.until("the entry") { waypoint().status.entryTime != 0L }
        // After the reached event, arrival and entryTime both hold the event's arrival, while
        // exitTime and scanCounts are still zero.
        assertEquals(listOf(1768467600L, 1768467600L, 0L, 0L), waypoint().let {
            listOf(it.arrival, it.status.entryTime, it.status.exitTime, it.status.scanCounts.toLong()) })
        // The shipment's own waypointName follows the waypoint just reached.
        assertEquals(pharmacy, stored()!!.waypointName)
        assertEquals(false, active())

        helper.insertShipmentPayload(event("WAYPOINT_EXITED", 1768467600L, 1768468500L))
        Wait.until("the exit") { waypoint().status.exitTime != 0L }
        // After the exited event, dept and exitTime hold the departure, and scanCounts is set to
        // the settings' waypointScanCount.
        assertEquals(listOf(1768468500L, 1768468500L, TheApplication.getSettings().waypointScanCount.toLong()),
            waypoint().let { listOf(it.dept, it.status.exitTime, it.status.scanCounts.toLong()) })
        // Neither waypoint event makes the shipment active.
        assertEquals(false, active())

        helper.insertShipmentPayload(event("SHIPMENT_START", 0L, 0L))
        // the insert runs on its own coroutine: the check waits for it
        Wait.until("the started shipment") { active() }
    }
}
