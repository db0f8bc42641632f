/*
 * Lists the states of inbound processing; PENDING and FAILED are the states fetched for
 * processing.
 */
package com.dravanix.trust_networks.domain.peer_event.model;

/**
 * Lifecycle state of a stored inbound partner event.
 */
public enum PeerInboundEventStatus {
    PENDING,
    PROCESSED,
    /** Failed, but may be processed again. */
    FAILED,
    /** Failed and will not be retried. */
    FAILED_PERMANENTLY
}
