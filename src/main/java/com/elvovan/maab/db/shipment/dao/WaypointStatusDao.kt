/*
 * Room DAO for waypoint_status, addressed by name: it inserts or replaces a status, reads the full
 * status or only its scan count, clears the table, and overwrites the scan count, entry time, exit
 * time or reported-on time of one named status.
 */
package com.elvovan.maab.db.shipment.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvovan.maab.model.shipment.WaypointStatus

@Dao
interface WaypointStatusDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWaypointStatus(waypointStatus: WaypointStatus)

    @Query("SELECT * FROM waypoint_status WHERE name = :name")
    suspend fun getWaypointStatus(name: String): WaypointStatus

    @Query("SELECT scan_count FROM waypoint_status WHERE name = :name")
    suspend fun getScanCount(name: String): Int

    @Query("DELETE FROM waypoint_status")
    suspend fun deleteAllWaypointStatus()

    /**
     * This overwrites the count instead of incrementing it. To record one more scan, read
     * getScanCount and write back the sum, so 4 becomes 5.
     */
    @Query("UPDATE waypoint_status SET scan_count = :scanCount WHERE name = :waypointName")
    suspend fun updateScanCount(scanCount: Int, waypointName: String)

    /**
     * The value comes before the name here, the reverse of the name-first order in WaypointDao's
     * update methods.
     */
    @Query("UPDATE waypoint_status SET entry_time = :entryTime WHERE name = :waypointName")
    suspend fun updateEntryTime(entryTime: Long, waypointName: String)

    @Query("UPDATE waypoint_status SET exit_time = :exitTime WHERE name = :waypointName")
    suspend fun updateExitTime(exitTime: Long, waypointName: String)

    @Query("UPDATE waypoint_status SET reported_on = :reportedOn WHERE name = :waypointName")
    suspend fun updateReportedOn(reportedOn: Long, waypointName: String)
}
