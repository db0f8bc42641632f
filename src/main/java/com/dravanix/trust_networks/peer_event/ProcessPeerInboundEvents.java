/*
 * Handles inbound peer events that are waiting to be processed.
 */
package com.dravanix.trust_networks.peer_event;

public interface ProcessPeerInboundEvents {

    /**
     * Process the pending inbound peer events.
     */
    void processPendingEvents();
}
