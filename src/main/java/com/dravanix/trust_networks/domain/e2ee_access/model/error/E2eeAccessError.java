/*
 * Contract for e2ee access errors: each exposes one E2eeAccessErrorCode reason.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model.error;

public interface E2eeAccessError {
    E2eeAccessErrorCode getReason();
}
