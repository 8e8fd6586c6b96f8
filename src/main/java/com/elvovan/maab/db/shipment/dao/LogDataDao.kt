/*
 * Room DAO for the log table: appends entries, reads all of them or only the newest, and clears
 * the table.
 */
package com.elvovan.maab.db.shipment.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.elvovan.maab.model.shipment.LogData

@Dao
interface LogDataDao {
    @Insert
    suspend fun insertLogData(logData: LogData)

    @Query("SELECT * FROM log")
    suspend fun getLogData(): List<LogData>

    /**
     * Rows come newest first; a limit of 3 over 10 rows returns the 3 largest timestamps, and
     * fewer rows when fewer exist.
     */
    @Query("SELECT * FROM log ORDER BY timestamp DESC LIMIT :limit" )
    suspend fun getLatestLogs(limit: Int): List<LogData>

    @Query("DELETE FROM log")
    suspend fun deleteAllLog()
}
