/*
 * Emits one peer event, pairing any payload variant with a share UUID and an occurrence time.
 */
package com.dravanix.trust_networks.peer_event;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

public interface PeerEventPublisher {
    void publishEvent(UUID filesSystemShareUuid, UniformPreciseTime timeOccurred, PeerEventPayload eventPayload);
}
