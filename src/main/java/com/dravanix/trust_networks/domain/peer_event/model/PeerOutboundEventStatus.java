/*
 * Lists the outbound delivery states; FAILED is the only failure state still due for retry, while
 * FAILED_PERMANENTLY and SKIPPED end delivery.
 */
package com.dravanix.trust_networks.domain.peer_event.model;

/**
 * Lifecycle state of an outbound partner event.
 */
public enum PeerOutboundEventStatus {
    PENDING,
    SENT,
    /** Transient failure, due for retry. */
    FAILED,
    /** Permanently failed; never retried. */
    FAILED_PERMANENTLY,
    /** Intentionally not delivered; never retried. */
    SKIPPED
}
