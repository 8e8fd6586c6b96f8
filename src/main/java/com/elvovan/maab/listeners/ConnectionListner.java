package com.elvovan.maab.listeners;

/**
 * Told when network connectivity changes; isActive is true while a connection is up.
 */
public interface ConnectionListner {
    void connectionReceived(boolean isActive);
}
