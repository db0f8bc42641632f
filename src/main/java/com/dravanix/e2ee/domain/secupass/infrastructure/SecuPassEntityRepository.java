/*
 * Spring Data access to SECUPASS.
 */
package com.dravanix.e2ee.domain.secupass.infrastructure;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SecuPassEntityRepository extends JpaRepository<SecuPassDatabaseEntity, UUID> {

    /**
     * At most one row matches, since USERUUID is unique.
     */
    Optional<SecuPassDatabaseEntity> findByUseruuid(UUID useruuid);

    /**
     * Derived IN query answering one row per user that has a SecuPass.
     */
    List<SecuPassDatabaseEntity> findAllByUseruuidIn(Collection<UUID> useruuids);
}
