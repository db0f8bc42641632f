/*
 * Common contract for user errors: each one exposes its UserErrorCode reason.
 */
package com.dravanix.trust_networks.domain.user.model.error;

public interface UserError {
  UserErrorCode getReason();
}
