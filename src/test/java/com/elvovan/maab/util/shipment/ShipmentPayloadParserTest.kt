/*
 * Checks how ShipmentPayloadParser reads shipment JSON. parseShipmentData flattens waypoints,
 * whether given as an array or a single object, into one list. parseShipmentPayload reads an
 * alert's fields from its nested objects. fetchJson rebuilds the webhook JSON from a parsed
 * payload.
 */
package com.elvovan.maab.util.shipment

import com.elvovan.maab.TheApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShipmentPayloadParserTest {

    @Test
    fun waypointsAsArrayOrObjectAndBeaconListsGiveOneWaypointPerBeacon() {
        // The input holds both a "waypoints" array and a single "waypoint" object. It also has a
        // flat driver_name beside driver_data, comma-separated beacon names and IMEIs, cases as
        // both an array and an object, and a null lat.
        val data = ShipmentPayloadParser.parseShipmentData("""{"shipment_name":"S","driver_name":"flat",
            "driver_data":{"driver_name":"Ana","device_name":"T12"},
            "waypoints":[
              {"waypoint_name":"Dock","stop_no":2,"beacon_name":"B1,B2","beacon_imei":"I1,I2",
               "cases":[{"case_id":"C1"},{"case_id":"x","planned_cases":"C2","product_detail":"p"}]},
              {"waypoint_id":"w9","waypoint_name":"Gate","stop_no":1,"actual_departure":1700000000,
               "beacon_location":["a","b"],"cases":{"case_id":"C3"}}],
            "waypoint":{"waypoint_name":"Yard (old)","beacon_name":"B3","beacon_imei":"I3","lat":null}}""")

        // The driver name comes from driver_data, not the flat "flat" field.
        assertEquals("Ana", data.driverName)
        // The array's waypoints come first and the single "waypoint" object last. Each beacon of
        // "B1,B2" gives its own "Dock (Bn)".
        assertEquals("Dock (B1),Dock (B2),Gate,Yard (old)", data.waypointName)
        // Dock's beacons pair by index with the IMEIs, I1 and I2, and its case with planned_cases
        // "C2" counts as C2 rather than x. Gate keeps its waypoint_id w9 with an empty IMEI and
        // joins beacon_location with ", ". It takes its exit from actual_departure, and only Gate
        // gets the settings' scan count. Yard has no stop_no, so its stop is 0.
        assertEquals(listOf(
            "Dock (B1) id=Dock (B1) I1 stop=2 cases=C1,C2 loc= exit=0 scans=0",
            "Dock (B2) id=Dock (B2) I2 stop=2 cases=C1,C2 loc= exit=0 scans=0",
            "Gate id=w9  stop=1 cases=C3 loc=a, b exit=1700000000 scans=${TheApplication.getSettings().waypointScanCount}",
            "Yard (old) id=Yard (old) I3 stop=0 cases= loc= exit=0 scans=0"),
            data.waypoints.map {
                "${it.status.waypointName} id=${it.waypointId} ${it.beaconImei} stop=${it.stopNo} cases=${it.caseIds}" +
                    " loc=${it.beaconLocation} exit=${it.status.exitTime} scans=${it.status.scanCounts}"
            })
        assertEquals("p", data.waypoints[0].cases[1].productDetail)
    }

    @Test
    fun anAlertTakesItsNamesFromTheNestedShipmentAndDriverAndSkipsWhatIsNoValue() {
        // Names come from shipment_data and driver_data, not from the top-level "top" fields. A
        // null label and an array priority do not count as values.
        val payload = ShipmentPayloadParser.parseShipmentPayload("""{"event":"WAYPOINT_REACHED","alert_uuid":"a1",
            "reported_on":1700000000,"has_acknowledge":1,"shipment_name":"top","driver_name":"top",
            "label":null,"priority":["HIGH"],
            "shipment_data":{"shipment_name":"S","waypoint":{"waypoint_name":"Dock","beacon_name":"B1","beacon_imei":"I1"}},
            "driver_data":{"driver_name":"Ana"}}""")

        assertEquals(listOf("WAYPOINT_REACHED", "a1", "1700000000", "1", "S", "Ana", "Dock (B1)"),
            listOf(payload.event, payload.alertUUID, "${payload.reportedOn}", "${payload.hasAcknowledge}",
                payload.shipmentName, payload.driverName, payload.shipmentData.waypointName))
        // Those skipped values fall back to these defaults.
        assertEquals(listOf("Driver arrived at correct delivery door", "LOW"), listOf(payload.label, payload.priority))
    }

    @Test
    fun theWebhookJsonKeepsEveryWaypointWithItsWholeName() {
        val payload = ShipmentPayloadParser.parseShipmentPayload("""{"shipment_data":{"waypoints":[
            {"waypoint_name":"Dock A","beacon_name":"B1"},{"waypoint_name":"Gate 2"}]}}""")
        // isWebHook true asks for the webhook form of the JSON.
        val shipmentData = ShipmentPayloadParser.fetchJson(payload, isWebHook = true).getAsJsonObject("shipment_data")

        // The webhook form joins whole waypoint names, with no beacon suffix such as "(B1)".
        assertEquals("Dock A,Gate 2", shipmentData.get("waypoint_name").asString)
        assertEquals(listOf("Dock A", "Gate 2"),
            shipmentData.getAsJsonArray("waypoint").map { it.asJsonObject.get("waypoint_name").asString })
    }
}
