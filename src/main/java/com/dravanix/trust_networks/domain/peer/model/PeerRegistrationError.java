/*
 * Reasons a peer registration can fail.
 */
package com.dravanix.trust_networks.domain.peer.model;

public enum PeerRegistrationError {
    ALREADY_REGISTERED,
    REGISTRATION_FAILED,
    CONNECTION_FAILED,
    INVALID_CSR_GENERATION,
    INVALID_CERTIFICATE_RECEIVED
}
