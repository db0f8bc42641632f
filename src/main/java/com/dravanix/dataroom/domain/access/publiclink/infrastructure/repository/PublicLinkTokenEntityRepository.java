/*
 * Provides the Spring Data JPA repository over PublicLinkTokenDatabaseEntity, keyed by its long
 * surrogate id. Each query is derived from the method name and the entity field it names, such as
 * targetId or containingDataroom.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.repository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.jpa.repository.JpaRepository;

public interface PublicLinkTokenEntityRepository extends JpaRepository<PublicLinkTokenDatabaseEntity, Long> {
    /**
     * The Optional finders throw IncorrectResultSizeDataAccessException instead of picking one row
     * when more than one row matches.
     */
    Optional<PublicLinkTokenDatabaseEntity> findByTargetId(UUID targetId);

    Optional<PublicLinkTokenDatabaseEntity> findByToken(String token);

    List<PublicLinkTokenDatabaseEntity> findAllByContainingDataroom(UUID containingDataroom);

    List<PublicLinkTokenDatabaseEntity> findAllByContainingDataroomIn(Collection<UUID> containingDataroomIds);

    List<PublicLinkTokenDatabaseEntity> findByTargetIdIn(Collection<UUID> targetIds);

    Slice<PublicLinkTokenDatabaseEntity> findAllBy(Pageable pageable);

    void deleteByPublicLinkTokenId(UUID publicLinkTokenId);

    void deleteByTargetId(UUID targetId);
}
