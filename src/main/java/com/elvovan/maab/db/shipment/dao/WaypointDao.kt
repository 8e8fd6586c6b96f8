/*
 * Room DAO for waypoint rows: it inserts or replaces a row, reads all rows or one by name or by
 * tracker_imei, deletes every row, and sets the arrival or departure time on the row with a given
 * name.
 */
package com.elvovan.maab.db.shipment.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvovan.maab.model.shipment.Waypoint

@Dao
interface WaypointDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWaypoint(waypoint: Waypoint)

    @Query("SELECT * FROM waypoint")
    suspend fun getWaypoints(): List<Waypoint>

    @Query("SELECT * FROM waypoint WHERE name = :name")
    suspend fun getWaypoint(name: String): Waypoint

    @Query("DELETE FROM waypoint")
    suspend fun deleteAllWaypoints()

    @Query("SELECT * FROM waypoint WHERE tracker_imei = :imei")
    suspend fun getWaypointByIMEI(imei: String): Waypoint

    /**
     * The Long value is written exactly as passed; a name that matches no row changes nothing.
     */
    @Query("UPDATE waypoint SET arrival_time = :arrival WHERE name = :waypointName")
    suspend fun updateWaypointArrival(waypointName: String, arrival: Long)

    @Query("UPDATE waypoint SET departure_time = :dept WHERE name = :waypointName")
    suspend fun updateWaypointDept(waypointName: String, dept: Long)

}
