/*
 * Turns JSON strings into the shipment models and back again. parseShipmentPayload reads the
 * top-level alert fields and passes nested shipment_data to parseShipmentData, which sends each
 * waypoint to parseWaypoint and each case to parseCases; driver_data goes to parseDriverData at
 * both levels. fetchJson walks the same model the other way, writing waypoints through
 * addWaypoint. It uses the key names the parsers read, or, for webhooks, renames the id and event
 * keys and strips beacon suffixes. Every method builds its own Gson and result object, and the
 * only shared member is the immutable beaconSuffix regex, so calls need no particular order.
 */
package com.elvovan.maab.util.shipment

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elvovan.maab.TheApplication
import com.elvovan.maab.model.shipment.Cases
import com.elvovan.maab.model.shipment.DriverData
import com.elvovan.maab.model.shipment.ShipmentData
import com.elvovan.maab.model.shipment.ShipmentPayload
import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.model.shipment.WaypointStatus

object ShipmentPayloadParser {

    // A " (beacon)" suffix at the end of a name in a comma-joined list
    private val beaconSuffix = Regex(" \\([^,()]*\\)(?=,|$)")

    /**
     * Fills a fresh ShipmentPayload from one JSON object string. Nested shipment_data and
     * driver_data are re-serialized to strings and parsed by their own methods.
     */
    fun parseShipmentPayload(payload: String): ShipmentPayload {
        val gson = Gson()
        val shipmentPayload = ShipmentPayload()
        val json = gson.fromJson(payload, JsonObject::class.java)
        // Each key is copied only when hasPrimitive passes, so an absent, null, object or array
        // value leaves the model's default in place.
        if(hasPrimitive(json, "shipment_uuid")) shipmentPayload.shipmentUUID = json.get("shipment_uuid").asString
        if(hasPrimitive(json, "alert_uuid")) shipmentPayload.alertUUID = json.get("alert_uuid").asString
        if(hasPrimitive(json, "event")) shipmentPayload.event = json.get("event").asString
        if(hasPrimitive(json, "facility_uuid")) shipmentPayload.facilityUUID = json.get("facility_uuid").asString
        // has_acknowledge and reported_on are read as numbers, so a string there that is not
        // numeric makes Gson throw NumberFormatException.
        if(hasPrimitive(json, "has_acknowledge")) shipmentPayload.hasAcknowledge = json.get("has_acknowledge").asInt
        if(hasPrimitive(json, "label")) shipmentPayload.label = json.get("label").asString
        if(hasPrimitive(json, "priority")) shipmentPayload.priority = json.get("priority").asString
        if(hasPrimitive(json, "reported_on")) shipmentPayload.reportedOn = json.get("reported_on").asLong
        if(hasPrimitive(json, "text")) shipmentPayload.text = json.get("text").asString

        if(hasPrimitive(json, "shipment_name")) shipmentPayload.shipmentName = json.get("shipment_name").asString
        if(hasPrimitive(json, "driver_name")) shipmentPayload.driverName = json.get("driver_name").asString

        // The nested name overwrites the top-level shipment_name or driver_name read above. If the
        // nested object lacks that key, the model's default replaces the top-level value.
        if(json.has("shipment_data")) {
            shipmentPayload.shipmentData = parseShipmentData(json.get("shipment_data").toString())
            shipmentPayload.shipmentName = shipmentPayload.shipmentData.shipmentName
        }
        if(json.has("driver_data")) {
            shipmentPayload.driverData = parseDriverData(json.get("driver_data").toString())
            shipmentPayload.driverName = shipmentPayload.driverData.driverName
        }

        return shipmentPayload
    }

    /**
     * Returns true only for a present, non-null string, number or boolean. Callers therefore never
     * call an as* accessor on an object or array.
     */
    private fun hasPrimitive(json: JsonObject, key: String): Boolean {
        if(json.has(key)) {
            if(!json.get(key).isJsonNull) {
                if (json.get(key).isJsonPrimitive) return true
            }
        }
        return false
    }

    /**
     * Builds the reverse of parseShipmentPayload. With isWebHook, the id and event keys become
     * shipment_id and event_type, and beacon suffixes are stripped from names; otherwise the keys
     * match what the parsers read.
     */
    fun fetchJson(shipmentPayload: ShipmentPayload, isWebHook: Boolean = false): JsonObject {
        val json = JsonObject()
        if(isWebHook) {
            json.addProperty("shipment_id", shipmentPayload.shipmentUUID)
            json.addProperty("event_type", shipmentPayload.event)
        } else {
            json.addProperty("shipment_uuid", shipmentPayload.shipmentUUID)
            json.addProperty("event", shipmentPayload.event)
        }

        json.addProperty("alert_uuid", shipmentPayload.alertUUID)
        json.addProperty("facility_uuid", shipmentPayload.facilityUUID)
        json.addProperty("has_acknowledge", shipmentPayload.hasAcknowledge)
        json.addProperty("label", shipmentPayload.label)
        json.addProperty("priority", shipmentPayload.priority)
        json.addProperty("reported_on", shipmentPayload.reportedOn)
        json.addProperty("text", shipmentPayload.text)

        // An empty top-level name falls back to the nested one, the same source
        // parseShipmentPayload fills it from.
        var shipmentName = shipmentPayload.shipmentName
        if(shipmentName.isEmpty()) shipmentName = shipmentPayload.shipmentData.shipmentName
        json.addProperty("shipment_name", shipmentName)

        var driverName = shipmentPayload.driverName
        if(driverName.isEmpty()) driverName = shipmentPayload.driverData.driverName
        json.addProperty("driver_name", driverName)

        // This nested object gets its own driver_data copy because parseShipmentData reads
        // driver_data at this level too.
        val shipmentData = JsonObject()
        shipmentData.addProperty("shipment_name", shipmentPayload.shipmentData.shipmentName)
        shipmentData.addProperty("shipment_uuid", shipmentPayload.shipmentData.shipmentUUID)
        shipmentData.addProperty("facility_uuid", shipmentPayload.shipmentData.facilityUUID)
        shipmentData.addProperty("account_uuid", shipmentPayload.shipmentData.accountUUID)
        shipmentData.addProperty("bee_name", shipmentPayload.shipmentData.beeName)
        shipmentData.addProperty("device_imei", shipmentPayload.shipmentData.deviceImei)
        shipmentData.addProperty("scheduled_departure_origin", shipmentPayload.shipmentData.scheduledDepartureOrigin)
        shipmentData.addProperty("access_token", shipmentPayload.shipmentData.accessToken)
        shipmentData.addProperty("driver_name", shipmentPayload.shipmentData.driverName)

        val shipmentDriverJson = JsonObject()
        shipmentDriverJson.addProperty("device_name", shipmentPayload.driverData.deviceName)
        shipmentDriverJson.addProperty("driver_name", shipmentPayload.driverData.driverName)
        shipmentData.add("driver_data", shipmentDriverJson)

        // beaconSuffix only matches a parenthesised part with no comma or parenthesis inside that
        // is directly followed by a comma or the end. So "Dock (A) Rear" keeps its "(A)".
        if(isWebHook)
            // The webhook form drops the " (beacon)" suffix that parseWaypoint appends to each
            // name, so "Dock A (B1),Gate" is sent as "Dock A,Gate".
            shipmentData.addProperty("waypoint_name", shipmentPayload.shipmentData.waypointName.replace(beaconSuffix, ""))
        else
            shipmentData.addProperty("waypoint_name", shipmentPayload.shipmentData.waypointName)

        val waypoints = shipmentPayload.shipmentData.waypoints
        if(shipmentData.size() == 1) {
            val waypoint = shipmentPayload.shipmentData.waypoints[0]
            addWaypoint(shipmentData, isWebHook, waypoint)
        } else {
            // Each waypoint goes through addWaypoint, which grows the "waypoint" key from an
            // object into an array. An empty list writes no "waypoint" key.
            for(waypoint in shipmentPayload.shipmentData.waypoints) {
                addWaypoint(shipmentData, isWebHook, waypoint)
            }
        }

        json.add("shipment_data", shipmentData)

        // driver_data is written again at the top level, which is where parseShipmentPayload reads
        // it.
        val driverData = JsonObject()
        driverData.addProperty("device_name", shipmentPayload.driverData.deviceName)
        driverData.addProperty("driver_name", shipmentPayload.driverData.driverName)
        json.add("driver_data", driverData)

        return json
    }

    /**
     * Writes one waypoint with the key names parseWaypoint reads, using a single beacon name and
     * IMEI. Cases are written as the already-joined caseIds string.
     */
    private fun addWaypoint(shipmentData: JsonObject, isWebHook: Boolean, waypoint: Waypoint) {
        val waypointJson = JsonObject()

        // In the non-webhook form the name keeps its "(beacon)" part, and because it already
        // contains "(", parseWaypoint won't append the suffix a second time when the JSON is
        // parsed again.
        if(isWebHook)
            waypointJson.addProperty("waypoint_name", waypoint.waypointName.replace(beaconSuffix, ""))
        else
            waypointJson.addProperty("waypoint_name", waypoint.waypointName)
        waypointJson.addProperty("stop_no", waypoint.stopNo)
        waypointJson.addProperty("actual_arrival", waypoint.arrival)
        waypointJson.addProperty("actual_departure", waypoint.dept)
        waypointJson.addProperty("beacon_name", waypoint.beaconName)
        waypointJson.addProperty("beacon_imei", waypoint.beaconImei)
        waypointJson.addProperty("service_time_minutes", waypoint.serviceTimeMinutes)
        waypointJson.addProperty("lat", waypoint.lat)
        waypointJson.addProperty("lng", waypoint.lng)
        waypointJson.addProperty("cases", waypoint.caseIds)

        // The first waypoint is written as the "waypoint" object; a further one turns it into an
        // array of all of them, a form parseShipmentData reads as well.
        when (val added = shipmentData.get("waypoint")) {
            null -> shipmentData.add("waypoint", waypointJson)
            is JsonArray -> added.add(waypointJson)
            else -> shipmentData.add("waypoint", JsonArray().apply { add(added); add(waypointJson) })
        }
    }

    /**
     * Reads the scalars the same way as parseShipmentPayload, then takes waypoints from
     * "waypoints" or "waypoint". Each may be a single object or an array, and array elements are
     * parsed one by one.
     */
    fun parseShipmentData(payload: String): ShipmentData {
        val gson = Gson()
        val shipmentData = ShipmentData()
        val json = gson.fromJson(payload, JsonObject::class.java)
        if(hasPrimitive(json, "db_key")) shipmentData.dbKey = json.get("db_key").asString
        if(hasPrimitive(json, "facility_uuid")) shipmentData.facilityUUID = json.get("facility_uuid").asString
        if(hasPrimitive(json, "account_uuid")) shipmentData.accountUUID = json.get("account_uuid").asString
        if(hasPrimitive(json, "shipment_name")) shipmentData.shipmentName = json.get("shipment_name").asString
        if(hasPrimitive(json, "shipment_uuid")) shipmentData.shipmentUUID = json.get("shipment_uuid").asString
        if(hasPrimitive(json, "bee_name")) shipmentData.beeName = json.get("bee_name").asString
        if(hasPrimitive(json, "device_imei")) shipmentData.deviceImei = json.get("device_imei").asString
        if(hasPrimitive(json, "scheduled_departure_origin")) shipmentData.scheduledDepartureOrigin = json.get("scheduled_departure_origin").asInt
        if(hasPrimitive(json, "access_token")) shipmentData.accessToken = json.get("access_token").asString
        if(hasPrimitive(json, "driver_name")) shipmentData.driverName = json.get("driver_name").asString
        if(json.has("driver_data")) {
            shipmentData.driverData = parseDriverData(json.get("driver_data").toString())
            shipmentData.driverName = shipmentData.driverData.driverName
        }

        // If both keys are present, the second block appends to the same list and rebuilds
        // waypointName over all waypoints from both keys.
        if(json.has("waypoints")) {
            val waypointElement = json.get("waypoints")
            if (waypointElement.isJsonArray) {
                for (waypoint in waypointElement.asJsonArray)
                    shipmentData.waypoints.addAll(parseWaypoint(waypoint.toString()))
            } else if (waypointElement.isJsonObject) {
                shipmentData.waypoints.addAll(parseWaypoint(waypointElement.toString()))
            }

            // Joins the names with commas and no trailing separator: ["Dock A (B1)", "Gate"] gives
            // "Dock A (B1),Gate", and an empty list gives "".
            val waypointName = StringBuilder()
            for ((index, waypoint) in shipmentData.waypoints.withIndex()) {
                if (index == shipmentData.waypoints.size - 1) {
                    waypointName.append(waypoint.waypointName)
                } else {
                    waypointName.append(waypoint.waypointName)
                    waypointName.append(",")
                }
            }

            shipmentData.waypointName = waypointName.toString()
        }

        if(json.has("waypoint")) {
            val waypointElement = json.get("waypoint")
            if (waypointElement.isJsonArray) {
                for (waypoint in waypointElement.asJsonArray)
                    shipmentData.waypoints.addAll(parseWaypoint(waypoint.toString()))
            } else if (waypointElement.isJsonObject) {
                shipmentData.waypoints.addAll(parseWaypoint(waypointElement.toString()))
            }

            val waypointName = StringBuilder()
            for ((index, waypoint) in shipmentData.waypoints.withIndex()) {
                if (index == shipmentData.waypoints.size - 1) {
                    waypointName.append(waypoint.waypointName)
                } else {
                    waypointName.append(waypoint.waypointName)
                    waypointName.append(",")
                }
            }

            shipmentData.waypointName = waypointName.toString()
        }

        return shipmentData
    }

    /**
     * Reads only device_name and driver_name; any other keys are ignored.
     */
    fun parseDriverData(payload: String): DriverData {
        val gson = Gson()
        val driverData = DriverData()
        val json = gson.fromJson(payload, JsonObject::class.java)
        if(hasPrimitive(json, "device_name")) driverData.deviceName = json.get("device_name").asString
        if(hasPrimitive(json, "driver_name")) driverData.driverName = json.get("driver_name").asString
        return driverData
    }

    /**
     * Returns a list because one JSON waypoint can expand into one Waypoint per beacon. The local
     * prepareWaypoint copies the fields for each beacon, with that beacon's name and IMEI filled
     * in first.
     */
    fun parseWaypoint(payload: String): ArrayList<Waypoint> {
        data class Beacon(val name: String = "", val imei: String = "")

        fun prepareWaypoint(json: JsonObject, beacon: Beacon = Beacon()): Waypoint {
            val waypoint = Waypoint()
            waypoint.beaconName = beacon.name
            waypoint.beaconImei = beacon.imei
            if(hasPrimitive(json, "waypoint_id")) waypoint.waypointId = json.get("waypoint_id").asString
            /**
             * The array is flattened with joinToString's default ", " separator, so ["x", "y"]
             * becomes "x, y". Each element is read with asString.
             */
            if(json.has("beacon_location") && json.get("beacon_location").isJsonArray) {
                val arr = json.get("beacon_location").asJsonArray
                waypoint.beaconLocation = (0 until arr.size()).joinToString {arr[it].asString}
            }
            if(hasPrimitive(json, "delivery_instruction")) waypoint.deliveryInstruction = json.get("delivery_instruction").asString
            if(hasPrimitive(json, "service_time_minutes")) waypoint.serviceTimeMinutes = json.get("service_time_minutes").asInt
            if(hasPrimitive(json, "lat")) waypoint.lat = json.get("lat").asString
            if(hasPrimitive(json, "lng")) waypoint.lng = json.get("lng").asString
            if(hasPrimitive(json, "actual_arrival")) waypoint.arrival = json.get("actual_arrival").asLong
            if(hasPrimitive(json, "actual_departure")) waypoint.dept = json.get("actual_departure").asLong
            if(hasPrimitive(json, "stop_no")) waypoint.stopNo = json.get("stop_no").asInt
            if(hasPrimitive(json, "waypoint_name")) {
                var waypointName = json.get("waypoint_name").asString
                val beaconName = waypoint.beaconName
                // With beacon "B1", "Dock A" becomes "Dock A (B1)". An empty beacon name, or a
                // name that already contains "(", leaves the name unchanged.
                if (beaconName.isNotEmpty()) {
                    if (!waypointName.contains("("))
                        waypointName += " ($beaconName)"
                }
                waypoint.waypointName = waypointName
            }

            /**
             * Without a waypoint_id, the name after suffixing becomes the id, so copies made for
             * different beacon names get different ids.
             */
            if (waypoint.waypointId.isEmpty()) waypoint.waypointId = waypoint.waypointName

            val waypointStatus = WaypointStatus()
            waypointStatus.waypointName = waypoint.waypointName
            waypointStatus.entryTime = waypoint.arrival
            waypointStatus.exitTime = waypoint.dept
            /**
             * scanCounts is taken from the app settings only when a departure time is set. A zero
             * exitTime leaves WaypointStatus's default value.
             */
            if (waypointStatus.exitTime != 0L)
                waypointStatus.scanCounts = TheApplication.getSettings().waypointScanCount

            waypoint.status = waypointStatus

            if(json.has("cases")) {
                val caseElement = json.get("cases")
                if (caseElement.isJsonArray) {
                    for (caseData in caseElement.asJsonArray)
                        waypoint.cases.add(parseCases(caseData.toString()))
                } else if (caseElement.isJsonObject) {
                    waypoint.cases.add(parseCases(caseElement.toString()))
                }

                // Case ids are joined the same way as waypoint names: cases C1 and C2 give
                // "C1,C2", and no cases give "".
                val caseIds = StringBuilder()
                for ((index, cases) in waypoint.cases.withIndex()) {
                    if (index == waypoint.cases.size - 1) {
                        caseIds.append(cases.caseId)
                    } else {
                        caseIds.append(cases.caseId)
                        caseIds.append(",")
                    }
                }

                waypoint.caseIds = caseIds.toString()
            }
            return waypoint
        }

        val gson = Gson()
        val waypoints = ArrayList<Waypoint>()
        val json = gson.fromJson(payload, JsonObject::class.java)
        val beacons = ArrayList<Beacon>()
        // Comma-separated beacon names and IMEIs yield one waypoint per beacon
        if(hasPrimitive(json, "beacon_name") && hasPrimitive(json, "beacon_imei")) {
            // Names and IMEIs are paired by position, so "B1,B2" with "111,222" gives (B1,111) and
            // (B2,222). The IMEI list needs at least as many entries as the name list, or indexing
            // throws; extra IMEIs are ignored. If either key is missing, a single waypoint without
            // a beacon is made instead.
            val beaconNames = json.get("beacon_name").asString
            val beaconImeis = json.get("beacon_imei").asString
            val beaconNamesArray = beaconNames.split(",")
            val beaconImeisArray = beaconImeis.split(",")
            beaconNamesArray.indices.forEach {
                beacons.add(Beacon(beaconNamesArray[it], beaconImeisArray[it]))
            }
        } else waypoints.add(prepareWaypoint(json))
        // Only one branch ever adds waypoints: beacons stays empty in the else case, and waypoints
        // is still empty in the beacon case.
        beacons.forEach { waypoints.add(prepareWaypoint(json, it)) }
        return waypoints
    }

    /**
     * planned_cases is read after case_id into the same field, so when both keys exist the
     * planned_cases value is kept.
     */
    fun parseCases(payload: String): Cases {
        val gson = Gson()
        val cases = Cases()
        val json = gson.fromJson(payload, JsonObject::class.java)
        if(hasPrimitive(json, "case_id")) cases.caseId = json.get("case_id").asString
        if(hasPrimitive(json, "planned_cases")) cases.caseId = json.get("planned_cases").asString
        if(hasPrimitive(json, "product_detail")) cases.productDetail = json.get("product_detail").asString
        return cases
    }

}
