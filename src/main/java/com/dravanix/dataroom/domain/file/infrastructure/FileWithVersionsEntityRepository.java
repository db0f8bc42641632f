/*
 * Spring Data JPA queries over file rows grouped into version sets by fileVersionSetId. They load
 * all versions of given files or find the version sets under a parent. The parent query drops a
 * whole set as soon as any one of its rows has an excluded file id, even if other rows of that set
 * sit under the parent.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import java.util.List;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface FileWithVersionsEntityRepository extends JpaRepository<FileDatabaseEntity, Long>, JpaSpecificationExecutor<FileDatabaseEntity> {
    /**
     * Self-join: each given file id picks its reference row, and every row sharing that row's
     * fileVersionSetId is returned, so passing any single version yields all versions of that
     * file.
     */
    @Query("""
            SELECT f
            FROM FileDatabaseEntity f
            JOIN FileDatabaseEntity ref ON f.fileVersionSetId = ref.fileVersionSetId
            WHERE ref.fileId in (:fileIds)
            """)
    List<FileDatabaseEntity> findAllABitOptimized(List<UUID> fileIds);

    /**
     * Derived query matching set ids directly, so callers must already hold version set ids rather
     * than file ids.
     */
    List<FileDatabaseEntity> findAllByFileVersionSetIdIn(List<UUID> fileVersionSetIds);

    /**
     * Single-id form of the self-join: returns the given file's own row together with all other
     * versions in its set, or an empty list if the id matches no row.
     */
    @Query("""
                 SELECT f
                 FROM FileDatabaseEntity f
                 JOIN FileDatabaseEntity ref ON f.fileVersionSetId = ref.fileVersionSetId
                 WHERE ref.fileId = :fileId
            """)
    List<FileDatabaseEntity> findAllWithSameFileVersionSetIdAs(UUID fileId);

    /**
     * Finds all unique fileVersionSetId values associated with a parentId but
     * excludes versionSets that have any of the specified fileIds.
     *
     * @param id the parent ID.
     * @param excludedVersionIds the list of file IDs to exclude.
     * @return a list of distinct fileVersionSetId values.
     */
    @Query("""
               SELECT DISTINCT f.fileVersionSetId
               FROM FileDatabaseEntity f
               WHERE f.parentId = :id
                 AND NOT EXISTS (
                   SELECT 1
                   FROM FileDatabaseEntity ref
                   WHERE ref.fileVersionSetId = f.fileVersionSetId
                     AND ref.fileId IN (:excludedVersionIds)
                 )
           """)
    List<UUID> findFileVersionSetIdsByParentIdExceptForFileIds(UUID id, List<UUID> excludedVersionIds);
}
