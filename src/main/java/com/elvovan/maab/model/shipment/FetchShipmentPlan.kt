/*
 * Carries a shipment identifier and device IMEI as two read-only strings.
 */
package com.elvovan.maab.model.shipment

class FetchShipmentPlan(val shipment_uuid: String, val device_imei: String)
