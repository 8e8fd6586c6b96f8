/*
 * Room DAO for shipment_data, used as if the table held a single row: the reads take the first row
 * with LIMIT 1, and the updates change every row.
 */
package com.elvovan.maab.db.shipment.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvovan.maab.model.shipment.ShipmentData

@Dao
interface ShipmentDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShipmentData(shipmentData: ShipmentData)

    @Query("DELETE FROM SHIPMENT_DATA")
    suspend fun deleteAllShipmentData()

    @Query("SELECT * FROM shipment_data LIMIT 1")
    suspend fun getShipmentData(): ShipmentData

    @Query("SELECT access_token FROM shipment_data LIMIT 1")
    suspend fun getAccessToken(): String

    /**
     * There is no WHERE clause, so every shipment_data row gets this waypoint name.
     */
    @Query("UPDATE shipment_data SET current_waypoint = :waypointName")
    suspend fun updateCurrentWaypoint(waypointName: String)

    /**
     * WHERE 1 is always true, so this sets the token on every row, the same way the waypoint
     * update does.
     */
    @Query("UPDATE shipment_data SET access_token = :accessToken WHERE 1")
    suspend fun updateAccessToken(accessToken: String)

}
