/*
 * Looks up temporary users by user id or by email, empty when none matches.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Optional;

public interface TemporaryUserReader {
    Optional<TemporaryUser> findByUserId(UserId userId);
    Optional<TemporaryUser> findByEmail(String email);
}
