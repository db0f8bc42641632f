/*
 * Single entry point that aligns locally known peers with the registry.
 */
package com.dravanix.trust_networks.peer.application;

public interface SyncWithRegistry {

    /**
     * Synchronise the locally known peers with the registry.
     */
    void sync();
}
