/*
 * Room DAO for the cases table: it inserts or replaces a row, looks up a Cases row by its waypoint
 * column, and deletes every row.
 */
package com.elvovan.maab.db.shipment.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvovan.maab.model.shipment.Cases

@Dao
interface CasesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCases(cases: Cases)

    @Query("SELECT * FROM cases WHERE waypoint = :id")
    suspend fun getCases(id: String): Cases


    @Query("DELETE FROM cases")
    suspend fun deleteAllCases()
}
