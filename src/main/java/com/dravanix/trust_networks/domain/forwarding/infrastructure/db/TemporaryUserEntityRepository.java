/*
 * Spring Data JPA access to temporary-user rows. The finders are derived from their method names,
 * and the delete is a hand-written JPQL bulk statement.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface TemporaryUserEntityRepository extends JpaRepository<TemporaryUserDatabaseEntity, Long>, JpaSpecificationExecutor<TemporaryUserDatabaseEntity> {

    Optional<TemporaryUserDatabaseEntity> findByTemporaryUserUUID(UUID temporaryUserUUID);

    /**
     * Returns only the first match, so duplicate rows for one email raise no error.
     */
    Optional<TemporaryUserDatabaseEntity> findFirstByEmail(String email);

    @Modifying
    @Transactional
    @Query("""
            DELETE FROM TemporaryUserDatabaseEntity t
            WHERE t.email = :email
            AND NOT EXISTS (
              SELECT 1 FROM RemotePendingAccessDescriptorDatabaseEntity r
              WHERE r.owningUserEmail = :email
            )
            """)
    void deleteByEmailIfNoRemotePendingAccessDescriptors(String email);
}
