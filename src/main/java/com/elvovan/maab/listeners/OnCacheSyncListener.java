package com.elvovan.maab.listeners;

/**
 * Asked to resend the cached (unsent) location packets.
 */
public interface OnCacheSyncListener {
    void syncMessages();
}
