package com.dravanix.secumails.domain.delivery.infrastructure;

import java.util.Optional;
import java.util.UUID;

/**
 * Looks up the user who can release the access descriptors of the proxy file
 * with the given {@code proxyAccessibleUuid}.
 */
public interface FindReleasableAccessDescriptorUser {

    /**
     * Returns the user with a releasable access descriptor on the proxy file,
     * or empty if none.
     */
    Optional<UUID> findReleaserUserByProxyAccessibleUuid(UUID proxyAccessibleUuid);
}
