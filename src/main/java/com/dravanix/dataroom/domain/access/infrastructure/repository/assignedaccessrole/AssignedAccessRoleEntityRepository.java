/*
 * Spring Data JPA repository over assigned access role rows, each granting a role to one user for
 * a dataroom and a folder, either directly or derived from a group when derivedFromGroupId is set.
 * Derived finder names build their queries from the property names, while the @Query methods
 * resolve folder inheritance. A folder inherits from the folder closure table's ancestor rows and
 * from dataroom-wide rows, which carry DEFAULT_FOLDER_ID as their folder. Callers pass that
 * constant as defaultFolderId, and the result sets collapse rows reached by more than one path.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.assignedaccessrole;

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

public interface AssignedAccessRoleEntityRepository extends JpaRepository<AssignedAccessRoleDatabaseEntity, Long> {
    Optional<AssignedAccessRoleDatabaseEntity> findByAssignedAccessRoleId(UUID assignedAccessRoleId);

    List<AssignedAccessRoleDatabaseEntity> findAllByForDataroomId(UUID forDataroomId);

    List<AssignedAccessRoleDatabaseEntity> findAllByForDataroomId(UUID forDataroomId, Pageable pageable);

    List<AssignedAccessRoleDatabaseEntity> findAllByForDataroomIdAndForFolderId(UUID forDataroomId, UUID forFolder);

    Set<AssignedAccessRoleDatabaseEntity> findByForDataroomIdAndToSecutransferUserId(UUID forDataroom, UUID toSecutransferUserId);

    /**
     * Matches only direct grants, because derivedFromGroupId must be null, so a group-derived row
     * for the same user, role and folder is never returned here.
     */
    Optional<AssignedAccessRoleDatabaseEntity> findByForDataroomIdAndToSecutransferUserIdAndAccessRoleNameAndForFolderIdAndDerivedFromGroupIdIsNull(UUID forDataroomId, UUID toSecutransferUserId, AccessRoleName accessRoleName,
                                                                                                        UUID forFolderId);

    /**
     * Derived queries bind arguments by position, so the fourth argument is the folder id and the
     * fifth the group id, whatever the parameter names say.
     */
    Optional<AssignedAccessRoleDatabaseEntity> findByForDataroomIdAndToSecutransferUserIdAndAccessRoleNameAndForFolderIdAndDerivedFromGroupId(
        UUID forDataroomId,
        UUID skup,
        AccessRoleName accessRoleName,
        UUID uuid,
        UUID groupId
    );

    List<AssignedAccessRoleDatabaseEntity> findAllByToSecutransferUserId(UUID forSecutransferUserId, Pageable page);
    List<AssignedAccessRoleDatabaseEntity> findAllByForFolderId(UUID forFolderId);

    List<AssignedAccessRoleDatabaseEntity> findAllByForFolderId(UUID forFolderId, Pageable page);
    /**
     * Returns one page of the folder's assignments made at or before movedWhen; assignments added
     * later than that instant are left out.
     */
    @Query("SELECT a FROM AssignedAccessRoleDatabaseEntity AS a WHERE a.forFolderId = :folderId AND a.assignedOn <= :movedWhen")
    List<AssignedAccessRoleDatabaseEntity> findPageByParentIdAndMovedBefore(UUID folderId, Instant movedWhen, Pageable page);

    /**
     * Collects every user who can reach parentId, which may be a dataroom or a folder id. For
     * folder F in dataroom D with ancestor A, it matches D's rows on the default folder, rows on F
     * and rows on A, then drops the given user.
     */
    @Query("SELECT a.toSecutransferUserId FROM AssignedAccessRoleDatabaseEntity AS a\n"
        + "WHERE (\n"
        + "  (\n"
        + "    (\n"
        + "      a.forDataroomId = :parentId\n"
        + "      OR\n"
        + "      a.forDataroomId = (\n"
        + "        SELECT folder.dataroomId FROM FolderDatabaseEntity folder WHERE folder.folderId = :parentId\n"
        + "      )\n"
        + "    )\n"
        + "    AND a.forFolderId = :defaultFolderId\n"
        + "  )\n"
        + "  OR a.forFolderId = :parentId\n"
        + "  OR a.forFolderId IN (\n"
        + "    SELECT fce.ancestorFolderId FROM FolderClosureDatabaseEntity fce WHERE fce.descendantFolderId = :parentId\n"
        + "  )\n"
        + ") AND a.toSecutransferUserId <> :secutransferUserId\n"
    )
    Set<UUID> findIdOfAccesseesToParentExceptFor(UUID parentId, UUID defaultFolderId, UUID secutransferUserId);

    /**
     * Filters the given candidate users down to those already holding this role on this folder
     * through a direct grant.
     */
    @Query("SELECT a.toSecutransferUserId FROM AssignedAccessRoleDatabaseEntity a\n"
        + "WHERE a.forDataroomId = :dataroomId\n"
        + "  AND a.forFolderId = :forFolderId\n"
        + "  AND a.accessRoleName = :accessRoleName\n"
        + "  AND a.derivedFromGroupId IS NULL\n"
        + "  AND a.toSecutransferUserId IN :userIds\n")
    Set<UUID> findToSecutransferUserIdsGrantedDirectly(UUID dataroomId, UUID forFolderId, AccessRoleName accessRoleName,
                                                       Collection<UUID> userIds);

    /**
     * Same filter as the direct variant but only for rows derived from the given group, so direct
     * and group grants are checked independently.
     */
    @Query("SELECT a.toSecutransferUserId FROM AssignedAccessRoleDatabaseEntity a\n"
        + "WHERE a.forDataroomId = :dataroomId\n"
        + "  AND a.forFolderId = :forFolderId\n"
        + "  AND a.accessRoleName = :accessRoleName\n"
        + "  AND a.derivedFromGroupId = :derivedFromGroupId\n"
        + "  AND a.toSecutransferUserId IN :userIds\n")
    Set<UUID> findToSecutransferUserIdsGrantedFromGroup(UUID dataroomId, UUID forFolderId, AccessRoleName accessRoleName,
                                                        UUID derivedFromGroupId, Collection<UUID> userIds);

    /**
     * Each id in parentIds is tried both as a folder id and as a dataroom id, the latter only for
     * rows on the default folder, and only the given role is kept.
     */
    @Query("Select a from AssignedAccessRoleDatabaseEntity as a where  (a.forFolderId in :parentIds  OR (a.forDataroomId in :parentIds AND a.forFolderId = :defaultFolderId)) and a.accessRoleName = :accessRoleName")
    Set<AssignedAccessRoleDatabaseEntity> findAllByAccessRoleNameAndParentIds(AccessRoleName accessRoleName, List<UUID> parentIds, UUID defaultFolderId);

    UUID DEFAULT_FOLDER_ID = UUID.fromString("00000000-0000-0000-0000-000000000000");

    /**
     * The union accepts parentId either as a dataroom id or as a folder whose dataroom is joined
     * in. In both branches every assignment of the user in that dataroom is returned, whatever
     * folder it targets.
     */
    @Query("SELECT a FROM AssignedAccessRoleDatabaseEntity AS a WHERE a.forDataroomId = :parentId  AND a.toSecutransferUserId = :userId "
        + "UNION SELECT a FROM AssignedAccessRoleDatabaseEntity AS a  INNER JOIN FolderDatabaseEntity f ON a.forDataroomId = f.dataroomId WHERE  f.folderId = :parentId  AND a.toSecutransferUserId = :userId")
    Set<AssignedAccessRoleDatabaseEntity> findByParentIdAndToSecutransferUserId(@Param("parentId") UUID parentId, @Param("userId") UUID userId);

    @Query(
        "Select a from AssignedAccessRoleDatabaseEntity as a where  a.forDataroomId IN :parentIds  AND a.toSecutransferUserId = :userId")
    List<AssignedAccessRoleDatabaseEntity> findAllByParentIdsAndToSecutransferUserId(@Param("parentIds") Set<UUID> parentIds, @Param("userId") UUID userId);

    /**
     * Maps folder ids to their datarooms, then returns all of the user's assignments in those
     * datarooms, not just those on the listed folders.
     */
    @Query(
        "Select a from AssignedAccessRoleDatabaseEntity as a INNER JOIN FolderDatabaseEntity f ON a.forDataroomId = f.dataroomId where  f.folderId IN :folderIds  AND a.toSecutransferUserId = :userId")
    Set<AssignedAccessRoleDatabaseEntity> findAllByFolderIdsAndToSecutransferUserId(
        Set<UUID> folderIds,
        @Param("userId") UUID userId);

    /**
     * Like the folder variant but reaches the dataroom through each file's containingDataroom.
     */
    @Query(
        "Select a from AssignedAccessRoleDatabaseEntity as a INNER JOIN FileDatabaseEntity f ON a.forDataroomId = f.containingDataroom where f.fileId IN :fileIds  AND a.toSecutransferUserId = :userId")
    Set<AssignedAccessRoleDatabaseEntity> findAllByFileIdsAndToSecutransferUserId(
        Set<UUID> fileIds,
        @Param("userId") UUID userId);

    /**
     * Dataroom-wide rows plus rows on every folder the closure table lists as an ancestor of
     * folderId. The folder itself is included only if the table pairs it with itself.
     */
    @Query("  SELECT a FROM AssignedAccessRoleDatabaseEntity a\n"
        + "  WHERE a.forDataroomId = :dataroomId\n"
        + "    AND a.forFolderId = :defaultFolderId\n"
        + "  UNION\n"
        + "  SELECT a FROM AssignedAccessRoleDatabaseEntity a\n"
        + "  JOIN FolderClosureDatabaseEntity fce\n"
        + "    ON fce.ancestorFolderId = a.forFolderId\n"
        + "  WHERE fce.descendantFolderId = :folderId\n")
    Set<AssignedAccessRoleDatabaseEntity> findAllForFolderAndParents(UUID folderId, UUID dataroomId, UUID defaultFolderId);

    /**
     * Rows on strict descendants of folderId; the inequality drops any closure pair of the folder
     * with itself.
     */
    @Query("  SELECT a\n"
        + "  FROM AssignedAccessRoleDatabaseEntity a\n"
        + "  JOIN FolderClosureDatabaseEntity fce\n"
        + "    ON fce.descendantFolderId = a.forFolderId\n"
        + "  WHERE fce.ancestorFolderId = :folderId\n"
        + "    AND fce.descendantFolderId <> :folderId\n")
    Set<AssignedAccessRoleDatabaseEntity> findAllInSubtreeOfFolder(UUID folderId);

    List<AssignedAccessRoleDatabaseEntity> findAllByDerivedFromGroupIdAndForDataroomIdAndForFolderId(UUID derivedFromGroupId, UUID forDataroomId, UUID forFolderId);

    /**
     * Bulk JPQL update that returns the number of rows changed. It bypasses the persistence
     * context, so entities already loaded keep the old role, and it needs an active transaction.
     */
    @Modifying
    @Query("UPDATE AssignedAccessRoleDatabaseEntity e SET e.accessRoleName = :newRole WHERE e.derivedFromGroupId = :groupId AND e.forDataroomId = :dataroomId AND e.forFolderId = :folderId")
    int updateAccessRoleNameByDerivedFromGroupIdAndForDataroomIdAndForFolderId(@Param("newRole") AccessRoleName newAccessRoleName, @Param("groupId") UUID groupId, @Param("dataroomId") UUID dataroomId, @Param("folderId") UUID folderId);

    List<AssignedAccessRoleDatabaseEntity> findAllByDerivedFromGroupIdAndToSecutransferUserId(UUID groupId, UUID toSecutransferUserId);

    /**
     * Narrows the given datarooms to those where the user holds at least one group-derived row;
     * DISTINCT folds several such rows into one id.
     */
    @Query("SELECT DISTINCT a.forDataroomId FROM AssignedAccessRoleDatabaseEntity a\n"
        + "WHERE a.toSecutransferUserId = :userId\n"
        + "  AND a.derivedFromGroupId IS NOT NULL\n"
        + "  AND a.forDataroomId IN :dataroomIds\n")
    Set<UUID> findDataroomIdsWithGroupDerivedAccessForUser(@Param("userId") UUID userId, @Param("dataroomIds") Set<UUID> dataroomIds);
}
