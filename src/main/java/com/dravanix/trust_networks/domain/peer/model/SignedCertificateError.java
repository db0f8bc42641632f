/*
 * Failure reasons for building a SignedCertificate from a certificate or PEM.
 */
package com.dravanix.trust_networks.domain.peer.model;

public enum SignedCertificateError {
    INVALID_FORMAT,
    MISSING_AUTHORITY_KEY_ID,
    PEM_ENCODING_FAILED
}
