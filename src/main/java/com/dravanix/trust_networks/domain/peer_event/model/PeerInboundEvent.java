/*
 * Holds an immutable snapshot of a stored inbound partner event: its payload and kind, the partner
 * URL, its processing status, its failure count and its creation time.
 */
package com.dravanix.trust_networks.domain.peer_event.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;

import java.util.UUID;

import lombok.Value;

/**
 * A stored inbound partner event together with its processing state, as
 * managed by {@link PeerInboundEvents}.
 */
@Value
public class PeerInboundEvent {

    /**
     * This is the retry cap for inbound processing; nothing in this class compares failureCount
     * against it.
     */
    public static final int MAX_RETRIES = 5;

    UUID id;
    PeerEventType eventType;
    PeerEventPayload payload;
    String partnerUrl;
    PeerInboundEventStatus status;
    /** Number of failed processing attempts so far. */
    int failureCount;
    UniformPreciseTime created;
}
