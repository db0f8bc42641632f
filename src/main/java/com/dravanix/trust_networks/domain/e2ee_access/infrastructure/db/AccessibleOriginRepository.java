/*
 * Abstraction over the stored link from an accessible UUID to its original accessible proxy UUID,
 * implemented by AccessibleOriginDatabaseRepository.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public interface AccessibleOriginRepository {

    void add(UUID accessibleUuid, UUID originalAccessibleProxyUuid);

    Optional<UUID> getOriginalAccessibleProxyUuid(UUID accessibleUuid);

    int forget(Collection<UUID> accessibleUuids);

}
