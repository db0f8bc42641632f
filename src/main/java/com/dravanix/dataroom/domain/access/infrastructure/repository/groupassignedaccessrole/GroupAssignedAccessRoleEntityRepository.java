/*
 * Spring Data JPA repository over group access-role assignment rows, keyed by a generated Long. It
 * offers derived finders, a locking finder, a folder-ancestor query through the folder closure
 * table and bulk deletes. Dataroom-level rows carry DEFAULT_FOLDER_ID in place of a folder, and
 * queries compare against it explicitly.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.groupassignedaccessrole;

import jakarta.persistence.LockModeType;
import jakarta.persistence.QueryHint;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;

public interface GroupAssignedAccessRoleEntityRepository extends JpaRepository<GroupAssignedAccessRoleDatabaseEntity, Long> {

    /**
     * Sentinel folder id that marks an assignment made on the dataroom itself rather than on a
     * folder. Callers pass it both for direct lookups and to the ancestor query.
     */
    UUID DEFAULT_FOLDER_ID = new UUID(0, 0);

    /**
     * Marks the result as cacheable in Hibernate's query cache, which takes effect only if that
     * cache is enabled.
     */
    @QueryHints({@QueryHint(name = "org.hibernate.cacheable", value = "true")})
    Optional<GroupAssignedAccessRoleDatabaseEntity> findByGroupAssignedAccessRoleId(UUID groupAssignedAccessRoleId);

    /**
     * Performs a locking read; the row lock is held until the surrounding transaction ends.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    Optional<GroupAssignedAccessRoleDatabaseEntity> findLockedByGroupAssignedAccessRoleId(UUID groupAssignedAccessRoleId);

    Optional<GroupAssignedAccessRoleDatabaseEntity> findFirstByForDataroomIdAndForFolderIdAndToGroupId(
            UUID dataroomId,
            UUID folderId,
            UUID toGroupId
    );

    /**
     * The first branch returns the dataroom-level assignments of the dataroom. The second returns
     * assignments on every folder the closure table records as an ancestor of folderId. UNION
     * drops rows that both branches find.
     */
    @Query("""
            SELECT g FROM GroupAssignedAccessRoleDatabaseEntity g
            WHERE g.forDataroomId = :dataroomId
              AND g.forFolderId = :defaultFolderId
            UNION
            SELECT g FROM GroupAssignedAccessRoleDatabaseEntity g
            JOIN FolderClosureDatabaseEntity fce
              ON fce.ancestorFolderId = g.forFolderId
            WHERE fce.descendantFolderId = :folderId
            """)
    Set<GroupAssignedAccessRoleDatabaseEntity> findAllForFolderAndParents(UUID folderId, UUID dataroomId, UUID defaultFolderId);

    List<GroupAssignedAccessRoleDatabaseEntity> findAllByForFolderId(UUID folderId);

    List<GroupAssignedAccessRoleDatabaseEntity> findAllByToGroupId(UUID groupId);

    boolean existsByToGroupId(UUID toGroupId);

    /**
     * Bulk deletes skip entity lifecycle handling and need an active transaction.
     */
    @Modifying
    @Query("DELETE FROM GroupAssignedAccessRoleDatabaseEntity g WHERE g.forDataroomId = :forDataroomId")
    void deleteAllByForDataroomId(UUID forDataroomId);

    @Modifying
    @Query("""
              DELETE FROM GroupAssignedAccessRoleDatabaseEntity g
              WHERE g.forDataroomId = :forDataroomId
                AND g.forFolderId = :forFolderId
            """)
    void deleteAllByForDataroomIdAndForFolderId(UUID forDataroomId, UUID forFolderId);

}
