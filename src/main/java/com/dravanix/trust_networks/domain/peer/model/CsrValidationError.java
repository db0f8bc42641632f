/*
 * Failure reasons from key generation, CSR generation and CSR parsing.
 */
package com.dravanix.trust_networks.domain.peer.model;

public enum CsrValidationError {
    INVALID_FORMAT,
    CSR_DOMAIN_MISSING,
    CSR_CUSTOMER_ID_MISSING,
    CSR_ID_MISSING,
    CSR_ID_INVALID,
    CSR_GENERATION_FAILED
}
