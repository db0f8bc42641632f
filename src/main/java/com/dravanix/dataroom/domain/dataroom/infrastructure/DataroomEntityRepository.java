/*
 * Declares the Spring Data JPA queries on dataroom entities, keyed internally by a Long primary
 * key and looked up by dataroom UUID. Derived method names, JPQL queries and the specification
 * executor cover lookups, counts and access checks. The access queries join through
 * AssignedAccessRoleDatabaseEntity.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import jakarta.persistence.QueryHint;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;

public interface DataroomEntityRepository extends JpaRepository<DataroomDatabaseEntity, Long>, JpaSpecificationExecutor<DataroomDatabaseEntity> {

    /**
     * Case-insensitive substring match restricted to AVAILABLE rows. For example, the pattern "ab"
     * matches the name "xABy". With '/' as the escape character, a '%' or '_' escaped with '/' in
     * the parameter matches literally.
     */
    @Query("select count(d) from DataroomDatabaseEntity as d where d.state = 'AVAILABLE' AND UPPER(d.name) like UPPER(CONCAT('%', :namePattern, '%')) ESCAPE '/'")
    long countAvailableByNamePattern(String namePattern);

    @Query("select count(d) from DataroomDatabaseEntity as d where d.state = 'AVAILABLE'")
    long countAvailable();

    /**
     * The Hibernate query cache hint lets a repeated lookup of the same UUID be answered from the
     * cache.
     */
    @QueryHints(value = @QueryHint(name = "org.hibernate.cacheable", value = "true"))
    Optional<DataroomDatabaseEntity> findByDataroomId(UUID uuid);

    boolean existsByDeletionId(UUID deletionId);

    /**
     * Results are ordered by the internal Long id, not by the order of the UUID list.
     */
    List<DataroomDatabaseEntity> findAllByDataroomIdInOrderByIdAsc(List<UUID> dataroomUUIDs);

    /**
     * The EXISTS subquery yields each dataroom once, even when the user holds several roles on it.
     */
    @Query("select d from DataroomDatabaseEntity as d where d.state = 'AVAILABLE' and exists (select 1 from AssignedAccessRoleDatabaseEntity ar where ar.toSecutransferUserId = :secutransferUserId and ar.forDataroomId = d.dataroomId)")
    List<DataroomDatabaseEntity> findAllAvailableForWhichUserHasAnAssignedAccessRole(UUID secutransferUserId, Pageable pageable);

    @Query("select d from DataroomDatabaseEntity as d where d.encrypted = :encrypted and exists (select 1 from AssignedAccessRoleDatabaseEntity ar where ar.toSecutransferUserId = :secutransferUserId and ar.forDataroomId = d.dataroomId)")
    List<DataroomDatabaseEntity> findAllDataroomsForWhichSecutransferUserHasAccess(UUID secutransferUserId, boolean encrypted);

    @QueryHints(value = @QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean existsByDataroomId(UUID dataroomId);

    /**
     * Selects only the flag column, so no entity is loaded. An unknown id gives an empty Optional.
     */
    @Query("select d.encrypted from DataroomDatabaseEntity d where d.dataroomId = :dataroomId ")
    @QueryHints(value = @QueryHint(name = "org.hibernate.cacheable", value = "true"))
    Optional<Boolean> isEncrypted(UUID dataroomId);

}
