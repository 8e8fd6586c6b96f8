/*
 * Watches a Firebase Realtime Database list of alerts for the shipment stored locally, saves the
 * alerts in the local database, and turns waypoint entry and exit alerts into stored times and
 * scheduled WorkManager jobs. authAnonymously handles sign-in. fetchDBEntryPoint reads the
 * shipment on an IO coroutine, builds the alert query, and attaches a child listener followed by a
 * single-value listener. Alerts are parsed and inserted, and selected ones are set on the payload
 * LiveData. The forever-registered payloadObserver passes WAYPOINT_REACHED and WAYPOINT_EXITED
 * payloads to setWaypointDetails, which writes entry or exit times and calls startWaypointWorker.
 * alertQuery and alertListener are kept across calls so that the next fetch or removeListeners can
 * detach them.
 */
package com.elvovan.maab.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.elvovan.maab.MaabSettings
import com.elvovan.maab.TheApplication
import com.elvovan.maab.db.shipment.ShipmentDBHelper
import com.elvovan.maab.model.shipment.PriorityType
import com.elvovan.maab.model.shipment.ShipmentData
import com.elvovan.maab.model.shipment.ShipmentPayload
import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.model.shipment.WaypointStatus
import com.elvovan.maab.util.Logger
import com.elvovan.maab.util.shipment.ShipmentPayloadParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class DDSFirebase(private val context: Context, private val name: String = TheApplication.SECONDARY_FIREBASE) {

    /**
     * Kept so that signIn and checkUserValidity can unregister it, which makes the listener react
     * to only one auth state.
     */
    private var authStateListener: FirebaseAuth.AuthStateListener? = null

    /** The alert query and child listener of the last fetchDBEntryPoint, removed by the next one. */
    private var alertQuery: Query? = null
    private var alertListener: ChildEventListener? = null

    /**
     * Looked up by name on first use; FirebaseApp.getInstance throws if no app with this name has
     * been initialised.
     */
    private val firebaseApp: FirebaseApp by lazy {
        FirebaseApp.getInstance(name)
    }

    private val firebaseAuth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance(firebaseApp)
    }

    private val databaseRef: FirebaseDatabase by lazy {
        FirebaseDatabase.getInstance(firebaseApp)
    }

    /**
     * Supplies the fallback database key and the waypoint scan count used by HIGH alerts.
     */
    internal val settings = MaabSettings(context)

    internal val TAG = "DDSFirebase"

    internal val gson: Gson by lazy { Gson() }

    internal val shipmentDBHelper: ShipmentDBHelper by lazy {
        ShipmentDBHelper(context)
    }

    /**
     * Starts with an empty ShipmentPayload, so the LiveData holds a value before any alert
     * arrives.
     */
    private val _payload = MutableLiveData(ShipmentPayload())
    val payload: LiveData<ShipmentPayload>
        get() = _payload

    private val _updateUI = MutableLiveData<Boolean>()
    val updateUI: LiveData<Boolean>
        get() = _updateUI

    /**
     * Each payload is set on the main thread in its own message, so several posted together all
     * reach the observers; postValue would keep only the last.
     */
    internal fun postPayload(payload: ShipmentPayload) {
        Handler(Looper.getMainLooper()).post { _payload.value = payload }
    }

    /**
     * Uses postValue because setWaypointDetails calls this from a database callback thread.
     */
    private fun postUpdateUI(updateUI: Boolean = true) {
        _updateUI.postValue(updateUI)
    }

    /**
     * The auth listener is unregistered first, so the auth change caused by this sign-in does not
     * trigger another sign-in. The success and failure handlers do not act on the result.
     */
    private fun signIn() {
        authStateListener?.let { firebaseAuth.removeAuthStateListener(it) }
        firebaseAuth.signInAnonymously()
            .addOnSuccessListener { ar: AuthResult? -> ar?.user }
            .addOnFailureListener { }
    }

    /**
     * Passing true forces a token refresh from the server; if the refresh fails, a fresh anonymous
     * sign-in follows.
     */
    private fun checkUserValidity(user: FirebaseUser) {
        authStateListener?.let { firebaseAuth.removeAuthStateListener(it) }
        user.getIdToken(true).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                task.result
            } else signIn()
        }
    }

    /**
     * FirebaseAuth calls a newly added AuthStateListener right after registration. Either branch
     * then runs once: a missing user leads to an anonymous sign-in, and an existing user gets a
     * token check.
     */
    fun authAnonymously() {
        authStateListener = FirebaseAuth.AuthStateListener {
            val currentUser = it.currentUser
            if (currentUser == null)
                signIn()
            else checkUserValidity(currentUser)
        }
        authStateListener?.let { firebaseAuth.addAuthStateListener(it) }
    }

    fun fetchDBEntryPoint() {
        // Removed before being re-added at the end, so repeated calls leave one registration.
        payload.removeObserver(payloadObserver)
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {

                // With no stored shipment, the coroutine ends and no listeners are attached.
                val shipmentData = shipmentDBHelper.getShipmentData() ?: return@launch

                // An empty key falls back to settings.currentDate for the query path.
                if ((shipmentData.dbKey).isEmpty()) {
                    shipmentData.dbKey = settings.currentDate
                }

                Logger.log("$TAG : Shipment Account UUID: ${shipmentData.accountUUID}")
                Logger.log("$TAG : Shipment DB Key: ${shipmentData.dbKey}")
                Logger.log("$TAG : Shipment Facility UUID: ${shipmentData.facilityUUID}")
                Logger.log("$TAG : Shipment Shipment UUID: ${shipmentData.shipmentUUID}")

                // Both collections are captured by the listeners below and live as long as they
                // do. countsMap tallies MEDIUM alerts by waypoint name. loadedKeys holds the alert
                // keys delivered before the initial load completed.
                val countsMap = HashMap<String, WaypointStatus>()
                val loadedKeys = ArrayList<String>()
                // The initial load's payload writes, which the waypoint rebuild in onDataChange
                // waits for
                val loadWrites = ArrayList<Job>()
                // Set once the single-value listener has delivered the existing alerts
                var isInitialLoadCompleted = false
                val childEventListener: ChildEventListener = object : ChildEventListener {
                    override fun onChildAdded(
                        snapshot: DataSnapshot,
                        previousChildName: String?
                    ) {
                        // Only existing snapshots with an "event" child are handled. The whole
                        // value goes through Gson to JSON and then through ShipmentPayloadParser.
                        if (snapshot.exists()) {
                            val json = gson.toJson(snapshot.value)
                            if (snapshot.hasChild("event")) {

                                val event = "${snapshot.child("event").value}"

                                // Server events are stored as shipment payloads; local priority
                                // events update waypoint status rows in the branch below.
                                if (isEventValid(event)) {
                                    Logger.log("$TAG :--------------------------------------")
                                    Logger.log("$TAG : Event Alert: ${snapshot.key} : $event")

                                    val payload = ShipmentPayloadParser.parseShipmentPayload(json)
                                    // The returned Job is kept while the initial load runs, so the
                                    // waypoint rebuild can wait for it.
                                    val write = shipmentDBHelper.insertShipmentPayload(payload)

                                    snapshot.key?.let {
                                        // Before the initial load completes, keys are recorded.
                                        // Waypoint reached or exited events are not posted here,
                                        // because onDataChange rebuilds the current waypoint from
                                        // stored status; other events are posted. After the load,
                                        // only keys not seen during the load are posted.
                                        if (!isInitialLoadCompleted) {
                                            loadedKeys.add(it)
                                            loadWrites.add(write)
                                            if (event == "WAYPOINT_REACHED" || event == "WAYPOINT_EXITED") {
                                                Logger.log("$TAG : $it is Already loaded")
                                            } else {
                                                Logger.log("$TAG : $it is Already loaded but need refresh")
                                                postPayload(payload)
                                            }
                                        } else {
                                            if (!loadedKeys.contains(it)) {
                                                Logger.log("$TAG : $it is newly loaded")
                                                postPayload(payload)
                                            }
                                        }
                                    }
                                } else if (isLocalEvent(event)) {
                                    Logger.log("$TAG : Local Alert: ${snapshot.key} : $event")

                                    val payload = ShipmentPayloadParser.parseShipmentPayload(json)

                                    // Each waypoint in the alert's shipment data receives the same
                                    // update.
                                    payload.shipmentData.waypoints.forEach { waypoint ->

                                        if (event == PriorityType.LOW.event) {
                                            // A LOW alert copies the alert's reportedOn onto each
                                            // waypoint status and writes only the reported_on
                                            // column.
                                            waypoint.status.reportedOn = payload.reportedOn
                                            shipmentDBHelper.insertUpdateWaypointStatus(
                                                waypoint.status,
                                                "reported_on"
                                            )
                                        } else if (event == PriorityType.MEDIUM.event) {
                                            // MEDIUM events are tallied here, one per event per
                                            // waypoint name, and written in one batch when the
                                            // initial load finishes, or at once after it; three
                                            // MEDIUM alerts for the same waypoint store scanCounts
                                            // of 3.
                                            val waypointStatus = countsMap[waypoint.waypointName] ?: WaypointStatus(waypoint.waypointName)
                                            // One is added per alert; during the initial load, the
                                            // counts are only accumulated in countsMap.
                                            waypointStatus.scanCounts = waypointStatus.scanCounts.plus(1)
                                            countsMap[waypoint.waypointName] = waypointStatus
                                            // After the load, each new MEDIUM alert writes its
                                            // waypoint's running total at once.
                                            if (isInitialLoadCompleted) updateScanCount(waypointStatus)
                                        } else if (event == PriorityType.HIGH.event) {
                                            // A HIGH alert sets the scan count straight to the
                                            // configured waypoint scan count and writes only
                                            // scan_counts.
                                            waypoint.status.scanCounts = settings.waypointScanCount
                                            shipmentDBHelper.insertUpdateWaypointStatus(
                                                waypoint.status,
                                                "scan_counts"
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onChildChanged(
                        snapshot: DataSnapshot,
                        previousChildName: String?
                    ) {
                        // Edits to an existing alert are only logged; the stored payload is not
                        // reparsed.
                        Logger.log("$TAG : Child Changed -> ${snapshot.key}")
                    }

                    override fun onChildRemoved(snapshot: DataSnapshot) {}
                    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
                    override fun onCancelled(error: DatabaseError) {
                        Logger.log("$TAG : Error fetching data from child: ${error.message}")
                    }
                }

                val valueEventListener: ValueEventListener = object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        Logger.log("$TAG : Final load")
                        // From here on, onChildAdded treats every incoming key as a new alert.
                        isInitialLoadCompleted = true

                        // One write per waypoint stores the total tallied during the load.
                        for( (k, v) in countsMap) {
                            updateScanCount(v)
                        }

                        // Only the first waypoint that is entered but not exited is reposted as
                        // WAYPOINT_REACHED, restoring its worker after a restart; the loop stops
                        // there. The waypoints are read once the initial load's writes are stored.
                        CoroutineScope(Dispatchers.IO).launch { loadWrites.joinAll(); shipmentDBHelper.fetchWaypoints {
                            // Waypoints come in the order fetchWaypoints returns them. The first
                            // entered, not exited waypoint yields a WAYPOINT_REACHED payload
                            // carrying only its name, which payloadObserver turns back into a
                            // worker.
                            for (waypoint in it.orEmpty()) {
                                if (!waypoint.isExited() && waypoint.hasEntered) {
                                    val payload = ShipmentPayload()
                                    payload.event = "WAYPOINT_REACHED"
                                    val shipmentData = ShipmentData()
                                    shipmentData.waypointName = waypoint.waypointName
                                    payload.shipmentData = shipmentData
                                    Logger.log("$TAG : Reload event for ${waypoint.waypointName}")
                                    postPayload(payload)
                                    break
                                }
                                // Reached only for waypoints that were skipped, either never
                                // entered or already exited.
                                Logger.log("$TAG : ${waypoint.waypointName} is ${if (waypoint.hasEntered) "already exited" else "not started yet"}  ")
                            }
                        } }
                    }

                    override fun onCancelled(error: DatabaseError) {}
                }

                // With an account UUID the path is account/dbKey/alerts/facility/shipment; without
                // one, the account segment is dropped. Ordering by alert_uuid sets the order in
                // which onChildAdded receives existing alerts.
                val query = if (shipmentData.accountUUID.isNotEmpty()) {
                    databaseRef.reference
                        .child(shipmentData.accountUUID)
                        .child(shipmentData.dbKey)
                        .child("alerts")
                        .child(shipmentData.facilityUUID)
                        .child(shipmentData.shipmentUUID)
                        .orderByChild("alert_uuid")
                } else {
                    databaseRef.reference
                        .child(shipmentData.dbKey)
                        .child("alerts")
                        .child(shipmentData.facilityUUID)
                        .child(shipmentData.shipmentUUID)
                        .orderByChild("alert_uuid")
                }

                // Order matters: the child listener must be registered before the single-value
                // listener so onDataChange runs after the existing children are delivered.
                // The previous call's child listener is removed first, so repeated calls leave a
                // single one attached.
                alertListener?.let { alertQuery?.removeEventListener(it) }
                alertQuery = query
                // addChildEventListener returns its listener, which is stored for removal by the
                // next call or by removeListeners.
                alertListener = query.addChildEventListener(childEventListener)
                // This listener fires once, then detaches itself.
                query.addListenerForSingleValueEvent(valueEventListener)
            } catch (e: Exception) {
                // Failures while reading the shipment or building the query are only logged, and
                // no listeners are attached.
                Logger.log("$TAG Error getting firebase data: ${e.message}")
            }
        }

        // observeForever ignores lifecycles, so the observer stays until the next call or
        // removeListeners. Registering again delivers the LiveData's current value to
        // payloadObserver at once.
        payload.observeForever(payloadObserver)
    }

    /**
     * Drops the alert listener and the payload observer, for the screen that made this instance
     * when it is destroyed, so a discarded instance handles no further alerts.
     */
    fun removeListeners() {
        alertListener?.let { alertQuery?.removeEventListener(it) }
        payload.removeObserver(payloadObserver)
    }

    /**
     * Writes only the scan count column, so the waypoint's entry, exit and report times stay as
     * stored.
     */
    private fun updateScanCount(status: WaypointStatus) {
        // Each call starts its own IO coroutine, so the caller does not block on the database.
        CoroutineScope(Dispatchers.IO).launch {
            shipmentDBHelper.database.waypointStatusDao().updateScanCount(status.scanCounts, status.waypointName)
        }
    }

    /**
     * Accepts the nine server event names compared below; null or any other string gives false.
     */
    private fun isEventValid(event: String?): Boolean {
        return (
                event == "START_SHIPMENT" ||
                        event == "SHIPMENT_START" ||
                        event == "SHIPMENT_TERMINATE" ||
                        event == "WAYPOINT_REACHED" ||
                        event == "WAYPOINT_EXITED" ||
                        event == "START_BUTTON_NOT_PRESSED" ||
                        event == "SHIPMENT_NOT_STARTED" ||
                        event == "SHIPMENT_DONE" ||
                        event == "SHIPMENT_CREATE")
    }

    /**
     * Matches the event strings of the five PriorityType values.
     */
    private fun isLocalEvent(event: String?): Boolean {
        return (
                event == PriorityType.LOW.event ||
                        event == PriorityType.MEDIUM.event ||
                        event == PriorityType.HIGH.event ||
                        event == PriorityType.CONFIRM.event ||
                        event == PriorityType.REJECT.event)
    }

    /**
     * Runs on the main thread for each payload set through postPayload. The waypoint name may be a
     * comma-separated list: "A,B" calls setWaypointDetails for "A" and for "B". Events other than
     * reached and exited are only logged.
     */
    private val payloadObserver = Observer<ShipmentPayload> {
        Logger.log("WaypointWorker : Event Name : ${it.event}")
        if (it.event == "WAYPOINT_REACHED") {
            Logger.log("WaypointWorker : Waypoint Name before event started for ENTRY-> ${it.shipmentData.waypointName}")

            val waypoints = it.shipmentData.waypointName.split(",")
            if (waypoints.isEmpty())
                setWaypointDetails(true, it.shipmentData.waypointName)
            else waypoints.forEach { waypoint ->
                setWaypointDetails(true, waypoint)
            }

        } else if (it.event == "WAYPOINT_EXITED") {
            Logger.log("WaypointWorker : Waypoint Name before event started for EXIT-> ${it.shipmentData.waypointName}")

            val waypoints = it.shipmentData.waypointName.split(",")
            if (waypoints.isEmpty())
                setWaypointDetails(false, it.shipmentData.waypointName)
            else waypoints.forEach { waypoint ->
                setWaypointDetails(false, waypoint)
            }
        }
    }

    /**
     * Waypoint names unknown to the database do nothing. A time of 0 means unset, so only the
     * first entry or exit is stamped and repeats keep the earliest time. The UI flag and the
     * worker start happen on every matching call.
     */
    private fun setWaypointDetails(isEntry: Boolean, waypointName: String) {
        Logger.log("WaypointWorker : Waypoint Name after event started -> $waypointName")
        shipmentDBHelper.fetchWaypoint(waypointName) {
            it?.let { waypoint ->
                val nowMillis: Long = System.currentTimeMillis()
                if (isEntry) {
                    if (waypoint.status.entryTime == 0L) {
                        waypoint.status.entryTime = nowMillis
                        shipmentDBHelper.insertUpdateWaypointStatus(
                            waypoint.status,
                            "entry_time"
                        )
                    }
                } else {
                    if (waypoint.status.exitTime == 0L) {
                        waypoint.status.exitTime = nowMillis
                        shipmentDBHelper.insertUpdateWaypointStatus(waypoint.status, "exit_time")
                    }
                }
                postUpdateUI(false)
                startWaypointWorker(waypoint, isEntry)
            }
        }
    }

    /**
     * Work is unique per waypoint name, and REPLACE lets the newest request supersede a pending or
     * running one for that waypoint.
     */
    internal fun startWaypointWorker(waypoint: Waypoint, isEntry: Boolean) {
        val dataBuilder =
            Data.Builder().putString(WaypointWorker.WAYPOINT, Gson().toJson(waypoint))
                .putBoolean(WaypointWorker.IS_ENTRY, isEntry)
                .putInt(
                    WaypointWorker.MAX_COUNT,
                    TheApplication.mMaabSettings.waypointScanCount
                ).putBoolean(WaypointWorker.IS_ONE_TIME, !isEntry)
        val workInst = WorkManager.getInstance(context)
        var serviceTime = waypoint.serviceTimeMinutes
        // A service time of 0 becomes 1, so an entry worker is delayed at least one minute. For
        // example, 0 gives a delay of 1 minute and 15 gives 15 minutes.
        if (serviceTime == 0) serviceTime = 1
        Logger.log("WaypointWorker " + waypoint.waypointName + " Service Time: " + serviceTime)
        // An exit worker starts with no delay.
        if (!isEntry) {
            val waypointWorker = OneTimeWorkRequest.Builder(
                WaypointWorker::class.java
            ).setInputData(dataBuilder.build()).addTag(WaypointWorker.TAG).build()
            workInst.enqueueUniqueWork(
                waypoint.waypointName,
                ExistingWorkPolicy.REPLACE,
                waypointWorker
            )
            Logger.log("WaypointWorker " + waypoint.waypointName + " is running from " + this::class.simpleName + " for never")
        } else {
            // An entry for a waypoint already marked exited cancels its unique work instead of
            // scheduling it again.
            if (waypoint.isExited()) {
                workInst.cancelUniqueWork(waypoint.waypointName)
                Logger.log("WaypointWorker " + waypoint.waypointName + " Already exited")
                Logger.log(
                    "WaypointWorker " + waypoint.waypointName + " is cancelled from " + javaClass.simpleName
                )
            } else {
                val waypointWorker = OneTimeWorkRequest.Builder(
                    WaypointWorker::class.java
                ).setInitialDelay(
                    serviceTime.toLong(), TimeUnit.MINUTES
                ).setInputData(dataBuilder.build()).addTag(WaypointWorker.TAG).build()
                workInst.enqueueUniqueWork(
                    waypoint.waypointName,
                    ExistingWorkPolicy.REPLACE,
                    waypointWorker
                )
                Logger.log("WaypointWorker " + waypoint.waypointName + " is running from " + this::class.simpleName + " for hasn't")
            }
        }
    }
}
