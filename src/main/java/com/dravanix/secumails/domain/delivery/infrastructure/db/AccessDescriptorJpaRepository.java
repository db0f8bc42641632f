/*
 * Spring Data derives every query from its method name: one granted descriptor for an item, the
 * pending ones for several items, and deletion of all descriptors of several items.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AccessDescriptorJpaRepository extends JpaRepository<AccessDescriptorDatabaseEntity, Long> {

    Optional<AccessDescriptorDatabaseEntity> findFirstByAccessibleUuidAndAccessKeyIsNotNull(String accessibleUuid);

    List<AccessDescriptorDatabaseEntity> findByAccessibleUuidInAndAccessKeyIsNull(Collection<String> accessibleUuids);

    void deleteByAccessibleUuidIn(Collection<String> accessibleUuids);
}
