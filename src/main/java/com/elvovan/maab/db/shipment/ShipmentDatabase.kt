/*
 * Room database over seven entities: shipment data, driver data, cases, waypoints, waypoint
 * statuses, log entries and shipment payloads, with one DAO accessor for each. The companion
 * builds one process-wide instance named shipment_db on the first getDatabase call, hands that
 * same instance back afterwards, and holds the table name constants.
 */
package com.elvovan.maab.db.shipment

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.elvovan.maab.db.shipment.dao.CasesDao
import com.elvovan.maab.db.shipment.dao.DriverDataDao
import com.elvovan.maab.db.shipment.dao.LogDataDao
import com.elvovan.maab.db.shipment.dao.ShipmentDataDao
import com.elvovan.maab.db.shipment.dao.ShipmentPayloadDao
import com.elvovan.maab.db.shipment.dao.WaypointDao
import com.elvovan.maab.db.shipment.dao.WaypointStatusDao
import com.elvovan.maab.model.shipment.Cases
import com.elvovan.maab.model.shipment.DriverData
import com.elvovan.maab.model.shipment.LogData
import com.elvovan.maab.model.shipment.ShipmentData
import com.elvovan.maab.model.shipment.ShipmentPayload
import com.elvovan.maab.model.shipment.Waypoint
import com.elvovan.maab.model.shipment.WaypointStatus

@Database(entities = [ShipmentData::class,
                        DriverData::class,
                        Cases::class,
                        Waypoint::class,
                        WaypointStatus::class,
                        LogData::class,
                        ShipmentPayload::class], version = 1, exportSchema = true)
abstract class ShipmentDatabase: RoomDatabase(){
    abstract fun shipmentDataDao(): ShipmentDataDao
    abstract fun driverDataDao(): DriverDataDao
    abstract fun casesDao(): CasesDao
    abstract fun waypointDao(): WaypointDao
    abstract fun waypointStatusDao(): WaypointStatusDao
    abstract fun logDataDao(): LogDataDao
    abstract fun shipmentPayloadDao(): ShipmentPayloadDao
    companion object {
        /**
         * Volatile, so a thread that reads a non-null INSTANCE also sees a fully built database.
         */
        @Volatile private var INSTANCE: ShipmentDatabase? = null
        /**
         * These are plain strings; the DAO queries spell the same table names literally, so
         * renaming a table means changing both places.
         */
        const val TABLE_SHIPMENT_DATA = "shipment_data"
        const val TABLE_CASES = "cases"
        const val TABLE_WAYPOINT = "waypoint"
        const val TABLE_WAYPOINT_STATUS = "waypoint_status"
        const val TABLE_DRIVER_DATA = "driver_data"
        const val TABLE_LOG = "log"
        const val TABLE_SHIPMENT_PAYLOAD = "shipment_payload"

        fun getDatabase(context: Context): ShipmentDatabase {
            // Double-checked singleton: the volatile read skips locking once built, and INSTANCE
            // is read again inside the lock, so concurrent first callers share a single database.
            return INSTANCE?: synchronized(this) {
                // Because let and synchronized are inline, this return exits getDatabase itself,
                // so a caller that waited on the lock reuses the instance built by the first
                // caller.
                INSTANCE?.let { return it }
                // Only the application context is kept, so the singleton never holds on to an
                // Activity that was passed in.
                val dbInstance = Room.databaseBuilder(context.applicationContext,
                                                    ShipmentDatabase::class.java,
                                                    "shipment_db")
                                                    .fallbackToDestructiveMigration()
                                                    .build()
                INSTANCE = dbInstance
                dbInstance
            }
        }
    }
}
