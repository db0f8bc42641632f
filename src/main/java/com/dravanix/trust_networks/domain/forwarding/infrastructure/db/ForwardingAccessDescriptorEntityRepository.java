/*
 * Spring Data JPA repository for access descriptor rows, adding lookup and bulk deletion by
 * accessible UUID.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import java.util.List;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;

public interface ForwardingAccessDescriptorEntityRepository extends JpaRepository<ForwardingAccessDescriptorDatabaseEntity, Long>,
        JpaSpecificationExecutor<ForwardingAccessDescriptorDatabaseEntity> {

    /**
     * A derived query returning every row with an exactly matching accessibleUuid, or an empty
     * list.
     */
    List<ForwardingAccessDescriptorDatabaseEntity> findAllByAccessibleUuid(UUID uuid);

    /**
     * A derived delete with an IN condition over the given UUIDs. Spring Data loads the matching
     * entities and removes them, so the call needs an active transaction.
     */
    @Modifying
    void deleteByAccessibleUuidIn(List<UUID> accessibleUuids);

}
