/*
 * Spring Data JPA repository for AccessibleOriginDatabaseEntity whose queries are derived from the
 * method names.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.transaction.annotation.Transactional;

public interface AccessibleOriginEntityRepository extends JpaRepository<AccessibleOriginDatabaseEntity, Long>, JpaSpecificationExecutor<AccessibleOriginDatabaseEntity> {

    /**
     * If several rows shared one accessibleUuid, Spring Data would throw
     * IncorrectResultSizeDataAccessException instead of picking one.
     */
    Optional<AccessibleOriginDatabaseEntity> findByAccessibleUuid(UUID accessibleUuid);

    /**
     * The derived delete runs in its own transaction and returns the number of rows it removed.
     */
    @Modifying
    @Transactional
    int deleteByAccessibleUuidIn(Collection<UUID> accessibleUuids);

}
