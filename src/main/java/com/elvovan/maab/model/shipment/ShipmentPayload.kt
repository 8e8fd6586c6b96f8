/*
 * Holds one shipment alert as a mutable record: identifiers, event name, acknowledge flag,
 * priority label and level, report time, text, and nested shipment and driver data. Every property
 * has a default, so an empty instance can be built and filled in later.
 */
package com.elvovan.maab.model.shipment

data class ShipmentPayload (
    var shipmentUUID: String = "",
    var alertUUID: String = "",
    var event: String = "SHIPMENT_NOT_STARTED",
    var facilityUUID: String = "",
    var hasAcknowledge: Int = 0,
    var label: String = PriorityType.LOW.label,
    var priority: String = PriorityType.LOW.priority,
    var reportedOn: Long = 0L,
    var text: String = "",
    var shipmentData: ShipmentData = ShipmentData(),
    var driverData: DriverData = DriverData(),
    var shipmentName: String = "",
    var driverName: String = ""
){
    /**
     * Calls this() to set all defaults, then overwrites eleven properties; shipmentName and
     * driverName stay empty, and isAcknowledge goes into hasAcknowledge.
     */
    constructor(
        shipmentUUID: String,
        alertUUID: String,
        event: String,
        facilityUUID: String,
        isAcknowledge: Int,
        label: String,
        priority: String,
        reportedOn: Long,
        text: String,
        shipmentData: ShipmentData,
        driverData: DriverData) : this() {
        this.shipmentUUID = shipmentUUID
        this.alertUUID = alertUUID
        this.event = event
        this.facilityUUID = facilityUUID
        this.hasAcknowledge = isAcknowledge
        this.label = label
        this.priority = priority
        this.reportedOn = reportedOn
        this.text = text
        this.shipmentData = shipmentData
        this.driverData = driverData
    }
}
