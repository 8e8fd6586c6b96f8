package com.elvovan.maab.listeners;

/**
 * Told by MyFirebaseMessagingService after a push message changed settings, so the settings screen reloads.
 */
public interface ConfigListener {
    void refreshConfig();
}
