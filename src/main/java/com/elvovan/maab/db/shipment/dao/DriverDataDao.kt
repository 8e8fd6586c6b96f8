/*
 * Room DAO for driver_data: insert-or-replace, lookup by driver_name, and deletion of every row.
 */
package com.elvovan.maab.db.shipment.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvovan.maab.model.shipment.DriverData

@Dao
interface DriverDataDao {
    /**
     * On a key conflict, the existing row is replaced instead of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDriverData(driverData: DriverData)

    @Query("SELECT * FROM driver_data WHERE driver_name = :name")
    suspend fun getDriverData(name: String): DriverData


    @Query("DELETE FROM driver_data")
    suspend fun deleteAllDriverData()
}
