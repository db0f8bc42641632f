/*
 * Delivery states of a releasable access; allowsTransitionTo decides which status changes are
 * permitted.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model;

public enum ReleasableAccessDescriptorStatus {
    /** Not yet sent. */
    PENDING,
    /** Sending failed but can be retried. */
    FAILED,
    /** Failed too many times, not going to be retried. */
    FAILED_PERMANENTLY,
    /** Sent successfully. */
    SENT,
    /** The sender's SecuPass was reset. */
    SENDER_SECUPASS_RESET;

    /**
     * Keeping the same status is always allowed. PENDING may move anywhere, FAILED may move on but
     * never back to PENDING, and the other three are final.
     */
    public boolean allowsTransitionTo(ReleasableAccessDescriptorStatus next) {
        if (this == next) {
            return true;
        }
        return switch (this) {
            case PENDING -> true;
            case FAILED -> next == SENT || next == FAILED_PERMANENTLY || next == SENDER_SECUPASS_RESET;
            case FAILED_PERMANENTLY, SENT, SENDER_SECUPASS_RESET -> false;
        };
    }
}
