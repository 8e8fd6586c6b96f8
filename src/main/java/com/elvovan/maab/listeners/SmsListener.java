package com.elvovan.maab.listeners;

/**
 * Receives the one-time code taken from an incoming SMS.
 */
public interface SmsListener {
    void messageReceived(String code);
}
