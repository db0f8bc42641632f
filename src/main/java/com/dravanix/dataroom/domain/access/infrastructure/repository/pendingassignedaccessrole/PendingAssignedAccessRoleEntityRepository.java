/*
 * Spring Data JPA repository over pending assignment rows. It combines derived finders by
 * dataroom, folder, email and source group with JPQL queries for folder ancestry and for bulk role
 * updates. Dataroom-level rows have a null forFolderId, so each JPQL operation that must also
 * reach them comes in a separate IS NULL variant. The paged variants take a Pageable, whose sort,
 * if any, sets the order.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.pendingassignedaccessrole;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PendingAssignedAccessRoleEntityRepository extends JpaRepository<PendingAssignedAccessRoleDatabaseEntity, Long> {

    /**
     * Unpaged overload that loads every pending assignment of the dataroom at once.
     */
    List<PendingAssignedAccessRoleDatabaseEntity> findAllByForDataroomId(UUID aggregateId);

    List<PendingAssignedAccessRoleDatabaseEntity> findAllByForFolderId(
            UUID aggregateId,
            Pageable pageable
    );

    List<PendingAssignedAccessRoleDatabaseEntity> findAllByToEmail(String toEmail);

    List<PendingAssignedAccessRoleDatabaseEntity> findAllByToEmailIn(Collection<String> emails);

    Optional<PendingAssignedAccessRoleDatabaseEntity> findByPendingAssignedAccessRoleId(UUID pendingAssignedAccessRoleId);

    List<PendingAssignedAccessRoleDatabaseEntity> findAllByToEmailAndForDataroomId(String toEmail, UUID forDataroomId);

    List<PendingAssignedAccessRoleDatabaseEntity> findAllByForDataroomId(UUID dataroomId, Pageable pageable);

    List<PendingAssignedAccessRoleDatabaseEntity> findAllByForDataroomIdAndForFolderIdIsNull(UUID dataroomId, Pageable pageable);

    /**
     * The bound is inclusive, so an assignment made at exactly movedWhen is returned. Rows are
     * filtered by folder id only, with no dataroom condition.
     */
    @Query("SELECT a FROM PendingAssignedAccessRoleDatabaseEntity AS a WHERE a.forFolderId = :folderId AND a.assignedOn <= :movedWhen")
    List<PendingAssignedAccessRoleDatabaseEntity> findPageByParentIdAndMovedBefore(UUID folderId, Instant movedWhen, Pageable pageable);

    /**
     * Both branches are limited to the dataroom. The first takes dataroom-level rows; the second
     * takes rows on folders the closure table lists as ancestors of folderId. UNION and the Set
     * result drop duplicates.
     */
    @Query("""
            SELECT a FROM PendingAssignedAccessRoleDatabaseEntity a
            WHERE a.forDataroomId = :dataroomId
              AND a.forFolderId IS NULL
            UNION
            SELECT a FROM PendingAssignedAccessRoleDatabaseEntity a
            JOIN FolderClosureDatabaseEntity fce
              ON fce.ancestorFolderId = a.forFolderId
            WHERE fce.descendantFolderId = :folderId
              AND a.forDataroomId = :dataroomId
            """)
    Set<PendingAssignedAccessRoleDatabaseEntity> findAllForFolderAndParents(UUID dataroomId, UUID folderId);

    /**
     * Finds the rows one group produced on one folder of a dataroom; the IsNull variant below does
     * the same for dataroom-level rows.
     */
    List<PendingAssignedAccessRoleDatabaseEntity> findAllByDerivedFromGroupIdAndForDataroomIdAndForFolderId(
            UUID derivedFromGroupId, UUID forDataroomId, UUID forFolderId);

    List<PendingAssignedAccessRoleDatabaseEntity> findAllByDerivedFromGroupIdAndForDataroomIdAndForFolderIdIsNull(
            UUID derivedFromGroupId, UUID forDataroomId);

    List<PendingAssignedAccessRoleDatabaseEntity> findAllByDerivedFromGroupIdAndToEmail(
            UUID derivedFromGroupId, String toEmail);

    /**
     * Bulk update that returns the number of rows changed and needs an active transaction. SQL
     * equality never matches NULL, so this query cannot reach dataroom-level rows even when
     * folderId is null; the next method covers those. Entities already loaded keep their old role
     * name, because the persistence context is not refreshed.
     */
    @Modifying
    @Query("UPDATE PendingAssignedAccessRoleDatabaseEntity e SET e.accessRoleName = :newRole "
            + "WHERE e.derivedFromGroupId = :groupId "
            + "AND e.forDataroomId = :dataroomId AND e.forFolderId = :folderId")
    int updateAccessRoleNameByDerivedFromGroupIdAndForDataroomIdAndForFolderId(
            @Param("newRole") AccessRoleName newRole,
            @Param("groupId") UUID groupId,
            @Param("dataroomId") UUID dataroomId,
            @Param("folderId") UUID folderId);

    @Modifying
    @Query("UPDATE PendingAssignedAccessRoleDatabaseEntity e SET e.accessRoleName = :newRole "
            + "WHERE e.derivedFromGroupId = :groupId "
            + "AND e.forDataroomId = :dataroomId AND e.forFolderId IS NULL")
    int updateAccessRoleNameByDerivedFromGroupIdAndForDataroomIdAndForFolderIdIsNull(
            @Param("newRole") AccessRoleName newRole,
            @Param("groupId") UUID groupId,
            @Param("dataroomId") UUID dataroomId);

}
