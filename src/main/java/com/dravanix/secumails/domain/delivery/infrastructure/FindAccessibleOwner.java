package com.dravanix.secumails.domain.delivery.infrastructure;

import java.util.Optional;

/**
 * Looks up the owner of an accessible share by its accessible UUID.
 */
public interface FindAccessibleOwner {

    /**
     * Returns the user id of the owner of the accessible share with the given
     * {@code accessibleUuid}, or empty if none is found.
     */
    Optional<String> findOwnerOf(String accessibleUuid);
}
