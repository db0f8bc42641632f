/*
 * Finds a user's public key by e-mail or user id; extractors are asked in order.
 */
package com.dravanix.user.domain.user.infrastructure;

import java.util.Optional;

public interface IPublicKeyExtractor {

    int order();

    Optional<PublicKeyInformation> findPublicKeyByUserEmail(String email);

    Optional<PublicKeyInformation> findPublicKeyByUserUuid(String userUuid);
}
