/*
 * Implements AccessibleOriginRepository on top of the Spring Data
 * AccessibleOriginEntityRepository. add looks up the accessible UUID first, then either updates
 * the found row or inserts a new one. Lookups return an empty Optional when no row matches.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class AccessibleOriginDatabaseRepository implements AccessibleOriginRepository {

    private final AccessibleOriginEntityRepository repository;

    @Override
    public void add(UUID accessibleUuid, UUID originalAccessibleProxyUuid) {
        // For an existing row, both the proxy UUID and createdAt are overwritten, so createdAt
        // reflects the latest add rather than the first.
        repository.findByAccessibleUuid(accessibleUuid).ifPresentOrElse(
            entity -> {
                entity.setOriginalAccessibleProxyUuid(originalAccessibleProxyUuid);
                entity.setCreatedAt(UniformPreciseTime.now().toEpochMilli());
                repository.save(entity);
            },
            () -> repository.save(new AccessibleOriginDatabaseEntity(accessibleUuid, originalAccessibleProxyUuid, UniformPreciseTime.now()))
        );
    }

    @Override
    public Optional<UUID> getOriginalAccessibleProxyUuid(UUID accessibleUuid) {
        return repository.findByAccessibleUuid(accessibleUuid)
            .map(AccessibleOriginDatabaseEntity::getOriginalAccessibleProxyUuid);
    }

    @Override
    public int forget(Collection<UUID> accessibleUuids) {
        // An empty collection returns 0 without calling the repository, so no delete with an empty
        // IN list is issued.
        if (accessibleUuids.isEmpty()) {
            return 0;
        }
        return repository.deleteByAccessibleUuidIn(accessibleUuids);
    }

}
