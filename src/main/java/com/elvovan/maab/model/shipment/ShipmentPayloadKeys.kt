/*
 * Snake-case string keys for shipment payload fields. Most match ShipmentPayload properties, while
 * SHIPMENT_ID, PAYLOAD and EVENT_TYPE have no property of that name.
 */
package com.elvovan.maab.model.shipment

object ShipmentPayloadKeys {
    const val SHIPMENT_ID = "shipment_id"
    const val PAYLOAD = "payload"
    const val EVENT_TYPE = "event_type"
    const val SHIPMENT_UUID = "shipment_uuid"
    const val ALERT_UUID = "alert_uuid"
    const val EVENT = "event"

    const val FACILITY_UUID = "facility_uuid"
    const val HAS_ACKNOWLEDGE = "has_acknowledge"
    const val LABEL = "label"
    const val PRIORITY = "priority"
    const val REPORTED_ON = "reported_on"
    const val TEXT = "text"

    /**
     * Keys for the nested shipment and driver data objects.
     */
    const val SHIPMENT_DATA = "shipment_data"
    const val DRIVER_DATA = "driver_data"
}
