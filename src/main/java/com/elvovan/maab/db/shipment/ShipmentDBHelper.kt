/*
 * Keeps the app's single current shipment in a local Room-style database and hands it back as
 * assembled objects. Public methods start their own coroutine on the IO dispatcher, so each call
 * returns at once and its result reaches a callback, a returned Job or a suspend caller. Reads
 * join rows from several tables: shipment data, waypoints, waypoint statuses, cases and driver
 * data. Writes from shipment payloads update the waypoint and status rows named in the payload.
 * Storing a new shipment clears the shipment, waypoint, case, status and payload tables first,
 * while log rows live in a separate table with their own methods.
 */
package com.elvovan.maab.db.shipment

import android.content.Context
import android.util.Log
import com.elvovan.maab.MaabSettings
import com.elvovan.maab.model.shipment.DriverData
import com.elvovan.maab.model.shipment.LogData
import com.elvovan.maab.model.shipment.ShipmentData
import com.elvovan.maab.model.shipment.ShipmentPayload
import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.model.shipment.WaypointStatus
import com.elvovan.maab.util.getToString
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each instance opens the database lazily, and every public call runs on a fresh scope that no
 * lifecycle cancels, so work outlives the caller.
 */
class ShipmentDBHelper(private val context: Context) {

    internal val TAG: String = ShipmentDBHelper::class.java.simpleName

    /**
     * Opened on first access by any method, not when the helper is built.
     */
    internal val database: ShipmentDatabase by lazy { ShipmentDatabase.getDatabase(context) }
    /**
     * Supplies the scan count written when a payload reports a waypoint exit.
     */
    private val settings: MaabSettings by lazy { ShipmentDBSettings() }

    fun getDatabase() = database

    // Logs failures of the database coroutines instead of crashing
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Coroutine failed: ${throwable.message}")
    }

    /** Returns the write's job, so a caller can wait until the payload is stored. */
    fun insertShipmentPayload(shipmentPayload: ShipmentPayload): Job {
        // The payload row is stored first. Waypoint rows change only for the two events checked
        // below, and any other event is stored without touching them.
        return CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            database.shipmentPayloadDao().insertShipmentPayload(shipmentPayload)
            if (shipmentPayload.event == "WAYPOINT_REACHED") {
                for (waypoint in shipmentPayload.shipmentData.waypoints) {
                    // Runs once per waypoint in the payload's list, in list order, before that
                    // waypoint's arrival is written to both the waypoint and status tables.
                    database.shipmentDataDao().updateCurrentWaypoint(waypoint.waypointName)
                    database.waypointDao().updateWaypointArrival(waypoint.waypointName, waypoint.arrival)
                    database.waypointStatusDao().updateEntryTime(waypoint.arrival, waypoint.waypointName)
                }
            }
            else if (shipmentPayload.event == "WAYPOINT_EXITED") {
                for (waypoint in shipmentPayload.shipmentData.waypoints) {
                    database.shipmentDataDao().updateCurrentWaypoint(waypoint.waypointName)
                    database.waypointDao().updateWaypointDept(waypoint.waypointName, waypoint.dept)
                    database.waypointStatusDao().updateExitTime(waypoint.dept, waypoint.waypointName)
                    // A departure of 0 still sets the exit time above, but the scan count is
                    // written from settings only when the departure is nonzero.
                    if (waypoint.dept != 0L) database.waypointStatusDao().updateScanCount(settings.getWaypointScanCount(), waypoint.waypointName)
                }
            }
        }
    }

    fun insertShipmentData(shipmentData: ShipmentData, callback: () -> Unit) {
        // If clearing or inserting throws, the handler logs it and the coroutine ends, so the
        // callback never runs.
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            // The old shipment's tables are emptied before the new data goes in, so rows of two
            // shipments never mix.
            clearShipmentData()
            insertData(shipmentData)
            Log.d(TAG, "Data insertion complete.")
            // The callback runs on the main thread and only after both steps above finish.
            withContext(Dispatchers.Main + exceptionHandler) { callback() }
        }
    }

    /**
     * The status row is inserted first. Then at most one column is written again, chosen by
     * onlyKey. The default empty key, or any key not listed, makes no extra update.
     */
    fun insertUpdateWaypointStatus(waypointStatus: WaypointStatus, onlyKey: String = "") {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            database.waypointStatusDao().insertWaypointStatus(waypointStatus)
            when (onlyKey) {
                "entry_time" -> database.waypointStatusDao().updateEntryTime(waypointStatus.entryTime, waypointStatus.waypointName)
                "exit_time" -> database.waypointStatusDao().updateExitTime(waypointStatus.exitTime, waypointStatus.waypointName)
                "reported_on" -> database.waypointStatusDao().updateReportedOn(waypointStatus.reportedOn, waypointStatus.waypointName)
                "scan_counts" -> database.waypointStatusDao().updateScanCount(waypointStatus.scanCounts, waypointStatus.waypointName)
            }
        }
    }
    fun updateAccessToken(accessToken: String) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) { database.shipmentDataDao().updateAccessToken(accessToken) }
    }

    /**
     * A missing token comes back as an empty string rather than null.
     */
    suspend fun getAccessToken(): String = withContext(Dispatchers.IO + exceptionHandler) { database.shipmentDataDao().getAccessToken() ?: "" }

    fun createLocalPayload(callback: (ShipmentPayload) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            // When no shipment is stored, getShipmentData yields null and the callback is never
            // called.
            getShipmentData()?.let {
                callback(ShipmentPayload().apply {
                    shipmentUUID = it.shipmentUUID
                    // The alert id is built from the current time in milliseconds, while
                    // reportedOn divides that time by 1000 to get seconds. For example, 12345678
                    // ms becomes 12345.
                    alertUUID = getToString(System.currentTimeMillis())
                    event = "SHIPMENT_START"
                    facilityUUID = it.facilityUUID
                    label = "Locally Shipment started."
                    reportedOn = (System.currentTimeMillis() / 1000)
                    text = "Shipment Started by pressing start button in device."
                    driverData = it.driverData
                    driverName = it.driverName
                    shipmentData = it
                })
            }
        }
    }

    fun hasActiveShipment(callback: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            // Unlike fetchShipmentData and fetchWaypoints, this callback runs on the IO thread, as
            // do those of fetchWaypoint, fetchWaypointByIMEI, fetchScanCount and
            // createLocalPayload. A stored SHIPMENT_START payload makes the shipment active.
            reportActiveShipment(this@ShipmentDBHelper, callback)
        }
    }
    /**
     * Both the shipment read and any failure stay on IO, and only the result is posted to the main
     * thread. A failed read logs and skips the callback.
     */
    fun fetchShipmentData(callback: (ShipmentData?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            val shipmentData = getShipmentData()
            withContext(Dispatchers.Main + exceptionHandler) {
                callback(shipmentData)
            }
        }
    }
    fun fetchWaypoint(name: String, callback: (Waypoint?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            callback(getWaypoint(name))
        }
    }
    /**
     * The list comes from getWaypoints, which is never null, so this callback receives an empty
     * list when nothing is stored.
     */
    fun fetchWaypoints(callback: (ArrayList<Waypoint>?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            val list = getWaypoints()
            withContext(Dispatchers.Main + exceptionHandler) {
                callback(list)
            }
        }
    }
    fun fetchWaypointByIMEI(imei: String, callback: (Waypoint?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            callback(getWaypointByImei(imei))
        }
    }

    /**
     * getScanCount turns a missing status row into 0, so this callback gets 0 rather than null.
     */
    fun fetchScanCount(name: String, callback: (Int?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            callback(getScanCount(name))
        }
    }

    /**
     * Clears the same tables as a new insert does, then calls back on the main thread.
     */
    fun deleteCurrentShipment(callback: () -> Unit) {
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            deleteCurrentShipmentData()
            withContext(Dispatchers.Main + exceptionHandler) { callback() }
        }
    }

    fun insertLogData(logData: LogData) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            database.logDataDao().insertLogData(logData)
        }
    }

    suspend fun getAllLogData(): List<LogData> = withContext(Dispatchers.IO + exceptionHandler) {
        database.logDataDao().getLogData()
    }

    fun deleteAllLogData() {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            database.logDataDao().deleteAllLog()
        }
    }

    /** Deletes the given rows only, by id; rows stored after they were read stay. */
    fun deleteLogData(logs: List<LogData>) {
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            // Goes past the DAO to the underlying writable database and deletes from the "log"
            // table one id at a time.
            val db = database.openHelper.writableDatabase
            logs.forEach { db.delete("log", "log_id = ?", arrayOf(it.logId)) }
        }
    }

    suspend fun getLatestLogs(limit: Int): List<LogData> = withContext(Dispatchers.IO + exceptionHandler) {
        database.logDataDao().getLatestLogs(limit)
    }
    /**
     * Returns null at once when no shipment row exists. Otherwise it appends every stored
     * waypoint, each with its status and cases, to the loaded shipment's list.
     */
    suspend fun getShipmentData(): ShipmentData? = withContext(Dispatchers.IO + exceptionHandler) {
        var shipmentData: ShipmentData? = database.shipmentDataDao().getShipmentData() ?: return@withContext null
        val waypoints = database.waypointDao().getWaypoints()
        if (waypoints != null) {
            for (waypoint in waypoints) {
                // A waypoint with no status row gets a default WaypointStatus, so callers never
                // see a missing status.
                waypoint.status = database.waypointStatusDao().getWaypointStatus(waypoint.waypointName) ?: WaypointStatus()
                // Case ids are stored as a comma-separated list
                for (caseId in waypoint.caseIds.split(",")) {
                    // Each listed id is looked up on its own. For example, "a,b" gives two
                    // lookups, and an id that matches no case row is skipped.
                    val cases = database.casesDao().getCases(caseId)
                    if (cases != null) {
                        waypoint.cases.add(cases)
                    }
                }
                shipmentData?.waypoints?.add(waypoint)
            }
        }
        // Driver data is matched by the shipment's driverName. If none is found, the driverData
        // loaded with the shipment row stays as it was.
        val driverData = database.driverDataDao().getDriverData(shipmentData?.driverName ?: "")
        if (driverData != null) shipmentData?.driverData = driverData
        shipmentData
    }

    private suspend fun getCurrentEvent(): Boolean = withContext(Dispatchers.IO + exceptionHandler) {
        // True only when the event read back from the payload table equals WAYPOINT_EXITED.
        database.shipmentPayloadDao().getEvent() == "WAYPOINT_EXITED"
    }

    /**
     * Builds one waypoint the same way getShipmentData does: status defaulted, then cases from the
     * comma-separated ids.
     */
    private suspend fun getWaypoint(name: String): Waypoint? = withContext(Dispatchers.IO + exceptionHandler) {
        var waypoint: Waypoint
        var waypointData = database.waypointDao().getWaypoint(name)
        if (waypointData != null) { waypoint = waypointData }
        else return@withContext null
        waypoint.status = database.waypointStatusDao().getWaypointStatus(waypoint.waypointName) ?: WaypointStatus()
        for (caseId in waypoint.caseIds.split(",")) {
            val cases = database.casesDao().getCases(caseId)
            if (cases != null) {
                waypoint.cases.add(cases)
            }
        }
        waypoint
    }

    /**
     * Same assembly as getWaypoint, but the row is found by IMEI instead of by name.
     */
    private suspend fun getWaypointByImei(imei: String): Waypoint? = withContext(Dispatchers.IO + exceptionHandler) {
        var waypoint: Waypoint
        var waypointData = database.waypointDao().getWaypointByIMEI(imei)
        if (waypointData != null) { waypoint = waypointData }
        else return@withContext null
        waypoint.status = database.waypointStatusDao().getWaypointStatus(waypoint.waypointName) ?: WaypointStatus()
        for (caseId in waypoint.caseIds.split(",")) {
            val cases = database.casesDao().getCases(caseId)
            if (cases != null) {
                waypoint.cases.add(cases)
            }
        }
        waypoint
    }

    private suspend fun getWaypoints(): ArrayList<Waypoint> = withContext(Dispatchers.IO + exceptionHandler) {
        val waypointsList = arrayListOf<Waypoint>()
        var waypoint: Waypoint?
        database.waypointDao().getWaypoints()?.forEach {
            // Each stored waypoint is read again by name through getWaypoint, so it comes back
            // with its status and cases attached.
            waypoint = getWaypoint(it.waypointName)
            if (waypoint != null) waypointsList.add(waypoint!!)
        }
        waypointsList
    }

    suspend fun getScanCount(name: String): Int = withContext(Dispatchers.IO + exceptionHandler) {
        database.waypointStatusDao().getScanCount(name) ?: 0
    }

    private suspend fun clearShipmentData() = withContext(Dispatchers.IO + exceptionHandler) {
        deleteCurrentShipmentData()
    }

    /**
     * Log data and driver data are not touched, so they survive a shipment change.
     */
    private suspend fun deleteCurrentShipmentData() = withContext(Dispatchers.IO + exceptionHandler) {
        database.shipmentDataDao().deleteAllShipmentData()
        database.waypointDao().deleteAllWaypoints()
        database.casesDao().deleteAllCases()
        database.waypointStatusDao().deleteAllWaypointStatus()
        database.shipmentPayloadDao().deleteAllShipmentPayloads()
    }

    suspend fun getDriverData(name: String): DriverData? = withContext(Dispatchers.IO + exceptionHandler) {
        database.driverDataDao().getDriverData(name)
    }
}
