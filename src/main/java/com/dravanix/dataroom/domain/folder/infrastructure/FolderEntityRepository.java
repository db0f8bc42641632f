/*
 * Spring Data JPA access to folder rows, combining derived queries with JPQL for name lookups,
 * access-filtered listing and child counts per parent. Rows are addressed by the UUID folderId
 * rather than the Long primary key, and a parentId can hold either a folder id or a dataroom id.
 * Only some queries limit status to AVAILABLE, so callers must check which ones also return
 * trashed folders.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.domain.folder.model.FolderState;

import jakarta.persistence.QueryHint;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;

public interface FolderEntityRepository extends JpaRepository<FolderDatabaseEntity, Long> {
    /**
     * Paged listing of one parent's children that match both the given state and the given
     * deletion id.
     */
    List<FolderDatabaseEntity> findByParentIdAndStatusAndDeletionId(@NonNull UUID parentId, FolderState status,
            UUID deletionId, Pageable pageable);

    boolean existsByDeletionId(UUID deletionId);

    /**
     * Matches names case-insensitively and ignores status, so "Docs" and a trashed "docs" in the
     * same parent are both returned.
     */
    @Query("select f from FolderDatabaseEntity f where f.parentId = :parentId and LOWER(f.name) = LOWER(:name)")
    List<FolderDatabaseEntity> findByParentIdAndName(UUID parentId, String name);

    /**
     * Returns names of available siblings that begin with the prefix, case-insensitively. Because
     * '/' is the escape character, callers must put '/' before any literal '%', '_' or '/' in
     * namePrefix; an unescaped prefix "a_b" would also match "axb".
     */
    @Query("""
            select f.name from FolderDatabaseEntity f
            where f.parentId = :parentId and LOWER(f.name) LIKE LOWER(CONCAT(:namePrefix, '%')) ESCAPE '/'
            and f.status = com.dravanix.dataroom.domain.folder.model.FolderState.AVAILABLE
            """) // there is a space after LIKE!
    List<String> findNamesStartingWithInPlace(UUID parentId, String namePrefix);

    List<FolderDatabaseEntity> findAllByParentId(UUID parentId, Pageable pageable);

    List<FolderDatabaseEntity> findByParentIdAndStatus(@NonNull UUID parentId, FolderState status, Pageable pageable);

    List<FolderDatabaseEntity> findAllByFolderIdInOrderByIdAsc(List<UUID> folderIds);

    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    Optional<FolderDatabaseEntity> findByFolderId(UUID folderId);

    /**
     * Walks from each access role through the closure table up to the ancestor that is a direct
     * child of parentId, so a child is returned when the user has a role on it or on one of its
     * descendants. Without distinct, a folder appears once per matching role and descendant pair.
     */
    @Query("""
            select distinct f from AssignedAccessRoleDatabaseEntity as a
            inner join FolderClosureDatabaseEntity as fce on a.forFolderId = fce.descendantFolderId
            inner join FolderDatabaseEntity as f on fce.ancestorFolderId = f.folderId
            where f.parentId = :parentId and a.toSecutransferUserId = :secutransferUserId
            """)
    List<FolderDatabaseEntity> getFoldersWithChildrenUserHasAccessToInParent(UUID parentId, UUID secutransferUserId);

    /**
     * Keeps only those given parent ids that have at least one available child folder; grouping
     * collapses repeats into one id.
     */
    @Query("""
            select f.parentId from FolderDatabaseEntity f
            where f.status=com.dravanix.dataroom.domain.folder.model.FolderState.AVAILABLE and f.parentId in :parentIds
            group by f.parentId
            """)
    Set<UUID> filterParentIdsWithFolders(Set<UUID> parentIds);

    /**
     * A parent with no available child is absent from the result rather than reported with a count
     * of zero.
     */
    @Query("""
            select f.parentId as parentId, count(f) as count from FolderDatabaseEntity f
            where f.status=com.dravanix.dataroom.domain.folder.model.FolderState.AVAILABLE and f.parentId in :parentIds group by f.parentId
            """)
    List<ParentFolderCount> countDirectChildFoldersByParentIds(Set<UUID> parentIds);

    /**
     * Projection read through the query aliases parentId and count.
     */
    interface ParentFolderCount {
        UUID getParentId();

        long getCount();
    }

    boolean existsByFolderId(UUID folderId);

    /**
     * Bulk JPQL delete: it returns the number of removed rows and bypasses entity lifecycle
     * handling and the persistence context.
     */
    @Modifying
    @Query("delete from FolderDatabaseEntity f where f.folderId = :folderId")
    int deleteByFolderId(UUID folderId);

    /**
     * Reads only the dataroom id; the hint lets Hibernate keep the result in its query cache when
     * that cache is enabled.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    @Query("select f.dataroomId from FolderDatabaseEntity f where f.folderId = :folderId")
    Optional<UUID> findDataroomIdByFolderId(UUID folderId);
}
