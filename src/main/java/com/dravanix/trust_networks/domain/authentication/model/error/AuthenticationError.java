/*
 * Contract for authentication errors: each exposes its reason code.
 */
package com.dravanix.trust_networks.domain.authentication.model.error;

public interface AuthenticationError {
    AuthenticationErrorCode getReason();
}
