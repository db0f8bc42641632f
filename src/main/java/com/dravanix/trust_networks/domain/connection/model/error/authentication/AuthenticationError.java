/*
 * Common type for authentication failures, so callers can read the reason code alone.
 */
package com.dravanix.trust_networks.domain.connection.model.error.authentication;

public interface AuthenticationError {

    AuthenticationErrorCode getReason();
}
