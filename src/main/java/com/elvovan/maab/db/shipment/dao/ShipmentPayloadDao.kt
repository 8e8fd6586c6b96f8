/*
 * Room DAO for shipment_payload: appends payloads, fetches them by uuid as a list or as a single
 * row, counts rows for an event, reads the latest event, and clears the table.
 */
package com.elvovan.maab.db.shipment.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.elvovan.maab.model.shipment.ShipmentPayload

@Dao
interface ShipmentPayloadDao {
    /**
     * This is a plain insert with no REPLACE strategy, unlike most of the other DAOs here.
     */
    @Insert
    suspend fun insertShipmentPayload(shipmentPayload: ShipmentPayload)

    @Query("DELETE FROM shipment_payload")
    suspend fun deleteAllShipmentPayloads()

    @Query("SELECT * FROM shipment_payload WHERE uuid = :uuid")
    suspend fun getShipmentPayloads(uuid: String): List<ShipmentPayload>

    /**
     * Runs the same query as getShipmentPayloads, but Room maps only the first matching row.
     */
    @Query("SELECT * FROM shipment_payload WHERE uuid = :uuid")
    suspend fun getShipmentPayloadByUuid(uuid: String): ShipmentPayload

    /**
     * Returns a count, not a flag. With the default SHIPMENT_START, two start payloads give 2 and
     * none gives 0.
     */
    @Query("SELECT COUNT(1) FROM shipment_payload WHERE event = :event")
    suspend fun isShipmentActive(event: String = "SHIPMENT_START"): Int

    /**
     * The event of the most recently reported payload, or null when no payload is stored.
     */
    @Query("SELECT event FROM shipment_payload ORDER BY reported_on DESC LIMIT 1")
    suspend fun getEvent(): String?
}
