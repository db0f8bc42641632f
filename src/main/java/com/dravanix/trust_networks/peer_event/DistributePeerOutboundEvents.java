/*
 * Pushes pending outbound peer events to the peers they target.
 */
package com.dravanix.trust_networks.peer_event;

public interface DistributePeerOutboundEvents {

    /**
     * Send the pending outbound peer events to their target peers.
     */
    void distributePendingEvents();
}
