package com.elvovan.maab.listeners;

/**
 * Result of a shipment-start request from ShipmentService: success flag and the message to show.
 */
public interface ShipmentRefreshListener {
    void refreshListener(boolean isSuccess, String message);
}
