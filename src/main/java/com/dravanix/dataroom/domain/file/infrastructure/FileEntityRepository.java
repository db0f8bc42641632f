/*
 * Spring Data JPA repository over FileDatabaseEntity rows, each row one version of a file; rows
 * sharing fileVersionSetId form a set ordered by fileVersion. Methods without @Query are derived
 * from their names, and the others run JPQL. Many queries share a NOT EXISTS subquery that keeps
 * only the newest permitted version. A row survives when no row in its set has a state in the
 * given set and a higher fileVersion. For example, with versions 1 SHARED, 2 ACCESSIBLE and 3 in
 * some other state, and states {SHARED, ACCESSIBLE}, only version 2 is returned. Folder-tree
 * queries join FolderClosureDatabaseEntity to reach files below descendant folders.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.FilesDetail;
import com.dravanix.dataroom.domain.file.model.ReviewResult;

import jakarta.persistence.QueryHint;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface FileEntityRepository
    extends JpaRepository<FileDatabaseEntity, Long>, JpaSpecificationExecutor<FileDatabaseEntity>  {

  /**
   * The org.hibernate.cacheable hint lets Hibernate serve repeated lookups for the same id from
   * its query cache.
   */
  @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
  Optional<FileDatabaseEntity> findByFileId(UUID uuid);

  List<FileDatabaseEntity> findByFileIdIn(List<UUID> fileIds);

  /**
   * Returns the FileChunkSizeRow projection and skips rows whose chunkSizeInByte is null.
   */
  List<FileChunkSizeRow> findByFileIdInAndChunkSizeInByteIsNotNull(Collection<UUID> fileIds);

  List<FileDatabaseEntity> findByParentId(UUID folderId, Pageable pageable);

  /**
   * Picks the highest fileVersion among rows in the given states; the result is empty when no row
   * of the set is in any of them.
   */
  Optional<FileDatabaseEntity> findFirstByFileVersionSetIdAndStateInOrderByFileVersionDesc(UUID fileVersionSetId,
      Set<FileState> states);

  /**
   * The Pageable limits the rows that remain after the newest-version filter, not the raw rows of
   * the folder.
   */
  @Query("SELECT f FROM FileDatabaseEntity f "
      + "WHERE f.parentId = :parentId "
      + "AND f.state IN (:states) "
      + "AND NOT EXISTS ("
      + "  SELECT 1 FROM FileDatabaseEntity f2 "
      + "  WHERE f2.fileVersionSetId = f.fileVersionSetId "
      + "  AND f2.state IN (:states) "
      + "  AND f2.fileVersion > f.fileVersion"
      + ")")
  List<FileDatabaseEntity> findLatestFileVersionsByParentIdAndStateIn(UUID parentId, Set<FileState> states,
      Pageable pageable);

  /**
   * Same as the query above, narrowed further to rows carrying the given deletionId.
   */
  @Query("SELECT f FROM FileDatabaseEntity f "
      + "WHERE f.parentId = :parentId "
      + "AND f.deletionId = :deletionId "
      + "AND f.state IN (:states) "
      + "AND NOT EXISTS ("
      + "  SELECT 1 FROM FileDatabaseEntity f2 "
      + "  WHERE f2.fileVersionSetId = f.fileVersionSetId "
      + "  AND f2.state IN (:states) "
      + "  AND f2.fileVersion > f.fileVersion"
      + ")")
  List<FileDatabaseEntity> findLatestFileVersionsByParentIdAndDeletionIdAndStateIn(UUID parentId, UUID deletionId, Set<FileState> states,
      Pageable pageable);

  /**
   * Matches names ignoring case, then sorts an exact-case match first and the rest by name. For
   * example, for "Report" with sets named "report" and "Report", the set of "Report" comes first.
   */
  @Query("SELECT f.fileVersionSetId\n"
      + "  FROM FileDatabaseEntity f\n"
      + "  WHERE f.parentId = :parentId\n"
      + "    AND lower(f.name) = lower(:name)\n"
      + "    AND f.state IN :states\n"
      + "    AND NOT EXISTS (\n"
      + "      SELECT 1\n"
      + "      FROM FileDatabaseEntity f2\n"
      + "      WHERE f2.fileVersionSetId = f.fileVersionSetId\n"
      + "        AND f2.state IN :states\n"
      + "        AND f2.fileVersion > f.fileVersion\n"
      + "    )\n"
      + "  ORDER BY CASE WHEN f.name = :name THEN 0 ELSE 1 END, f.name\n"
  )
  List<UUID> findFileVersionSetIdsByParentIdAndNameIgnoringCaseAndStateIn(UUID parentId, String name,
      Set<FileState> states);

  /**
   * The query has no ORDER BY, so the row order comes only from the Pageable's sort.
   */
  @Query("select f.fileId from FileDatabaseEntity f where f.containingDataroom = :dataroomId")
  List<UUID> findIdsByContainingDataroom(UUID dataroomId, Pageable pageable);

  /**
   * Keyset paging: pass the last id of the previous page to get ids strictly smaller. This
   * continues correctly only when the Pageable sorts by fileId descending.
   */
  @Query("select f.fileId from FileDatabaseEntity f where f.containingDataroom = :dataroomId and f.fileId < :fileId")
  List<UUID> findIdsByContainingDataroomStartingBehindId(UUID dataroomId, UUID fileId, Pageable pageable);

  /**
   * Returns the ids of every file whose parent is listed in the closure table as a descendant of
   * folderId, paged by the Pageable.
   */
  @Query("select f.fileId from FileDatabaseEntity f "
      + "join FolderClosureDatabaseEntity fc on f.parentId = fc.descendantFolderId "
      + "where fc.ancestorFolderId = :folderId ")
  List<UUID> findIdsOfDescendantsForFolder(UUID folderId, Pageable pageable);

  /**
   * Keyset variant of the previous query: it needs a sort by fileId descending so that the strict
   * less-than picks up where the last page ended.
   */
  @Query("select f.fileId from FileDatabaseEntity f "
      + "join FolderClosureDatabaseEntity fc on f.parentId = fc.descendantFolderId "
      + "where fc.ancestorFolderId = :folderId and f.fileId < :afterFileId")
  List<UUID> findIdsOfDescendantsForFolderStartingFrom(UUID folderId, UUID afterFileId, Pageable pageable);

  /**
   * Each result holds the distinct file count and size sum of the newest permitted versions per
   * dataroom. A dataroom with no matching file is absent from the list, not reported with zeros.
   */
  @Query("SELECT new com.dravanix.dataroom.domain.file.model.FilesDetail("
      + "f.containingDataroom, COUNT(DISTINCT f.fileId), SUM(f.size)) "
      + "FROM FileDatabaseEntity f "
      + "WHERE f.state IN (:states) "
      + "AND f.containingDataroom IN (:dataroomIds) "
      + "AND NOT EXISTS ("
      + "  SELECT 1 FROM FileDatabaseEntity f2 "
      + "  WHERE f2.fileVersionSetId = f.fileVersionSetId "
      + "  AND f2.state IN (:states) "
      + "  AND f2.fileVersion > f.fileVersion"
      + ") GROUP BY f.containingDataroom")
  List<FilesDetail> findFilesDetailsByDataroomId(List<UUID> dataroomIds, Set<FileState> states);

  @Query("SELECT new com.dravanix.dataroom.domain.file.model.FilesDetail("
      + "f.parentId, COUNT(DISTINCT f.fileId), SUM(f.size)) "
      + "FROM FileDatabaseEntity f "
      + "WHERE f.state IN (:states) "
      + "AND f.parentId IN (:folderIds) "
      + "AND NOT EXISTS ("
      + "  SELECT 1 FROM FileDatabaseEntity f2 "
      + "  WHERE f2.fileVersionSetId = f.fileVersionSetId "
      + "  AND f2.state IN (:states) "
      + "  AND f2.fileVersion > f.fileVersion"
      + ") GROUP BY f.parentId")
  List<FilesDetail> findFilesDetailsByFolderId(List<UUID> folderIds, Set<FileState> states);


  /**
   * Totals for whole subtrees. A file is counted once for every listed ancestor, so nested folder
   * ids in the input give overlapping totals.
   */
  @Query("SELECT new com.dravanix.dataroom.domain.file.model.FilesDetail("
      + "fc.ancestorFolderId, COUNT(DISTINCT f.fileId), SUM(f.size)) "
      + "FROM FileDatabaseEntity f "
      + "JOIN FolderClosureDatabaseEntity fc ON f.parentId = fc.descendantFolderId "
      + "WHERE fc.ancestorFolderId IN (:folderIds) "
      + "AND f.state IN (:states) "
      + "AND NOT EXISTS ("
      + "  SELECT 1 FROM FileDatabaseEntity f2 "
      + "  WHERE f2.fileVersionSetId = f.fileVersionSetId "
      + "  AND f2.state IN (:states) "
      + "  AND f2.fileVersion > f.fileVersion"
      + ") GROUP BY fc.ancestorFolderId")
  List<FilesDetail> findFilesDetailsForFolderSubtrees(Collection<UUID> folderIds, Set<FileState> states);

  /**
   * Checks for a name clash ignoring case among the newest permitted versions only. An older
   * version with the same name does not count.
   */
  @Query("SELECT EXISTS ("
      + "SELECT 1 FROM FileDatabaseEntity f "
      + "WHERE lower(f.name) = lower(:name) "
      + "AND f.parentId = :parentId "
      + "AND f.state IN (:states)"
      + " AND NOT EXISTS ("
      + "  SELECT 1 FROM FileDatabaseEntity f2 "
      + "  WHERE f2.fileVersionSetId = f.fileVersionSetId "
      + "  AND f2.state IN (:states) "
      + "  AND f2.fileVersion > f.fileVersion"
      + "))")
  boolean existsByParentIdAndNameAndStateInCaseInsensitive(UUID parentId, String name, Set<FileState> states);


  /**
   * Same clash check, but it ignores the row with fileId, so a file can keep or re-case its own
   * name without clashing with itself.
   */
  @Query("SELECT EXISTS ("
      + "SELECT 1 FROM FileDatabaseEntity f "
      + "WHERE f.fileId <> :fileId "
      + "AND f.parentId = :parentId "
      + "AND LOWER(f.name) = LOWER(:name) "
      + "AND f.state IN (:states)"
      + " AND NOT EXISTS ("
      + "  SELECT 1 FROM FileDatabaseEntity f2 "
      + "  WHERE f2.fileVersionSetId = f.fileVersionSetId "
      + "  AND f2.state IN (:states) "
      + "  AND f2.fileVersion > f.fileVersion"
      + "))")
  boolean existsByFileIdNotAndParentIdAndNameAndStateInCaseInsensitive(UUID fileId,
      @Param("parentId") UUID parentId, String name, Set<FileState> states);

  /**
   * Prefix match with '/' as the LIKE escape character. Callers must escape % and _ in namePrefix
   * with '/', for example "a_b" as "a/_b", or they act as wildcards.
   */
  @Query("SELECT f.name FROM FileDatabaseEntity f "
      + "WHERE f.parentId = :parentId "
      + "AND LOWER(f.name) LIKE LOWER(CONCAT(:namePrefix, '%')) "
      + "ESCAPE '/' "
      + "AND f.state IN (:states)"
      + " AND NOT EXISTS ("
      + "  SELECT 1 FROM FileDatabaseEntity f2 "
      + "  WHERE f2.fileVersionSetId = f.fileVersionSetId "
      + "  AND f2.state IN (:states) "
      + "  AND f2.fileVersion > f.fileVersion"
      + ")")
  List<String> findNamesStartingWithInPlace(UUID parentId, String namePrefix, Set<FileState> states);


  @QueryHints( {@QueryHint(name = "org.hibernate.cacheable", value = "true")} )
  List<FileDatabaseEntity> findAllByReviewResult(ReviewResult reviewResult);

  @Query("select f.containingDataroom from FileDatabaseEntity f where f.fileId in :fileIds")
  Set<UUID> findDataroomIdsByFileIdIs(List<UUID> fileIds);

  /**
   * Looks at every version row of the parent, with no newest-version filter.
   */
  @Query("SELECT EXISTS (SELECT 1 FROM FileDatabaseEntity f WHERE f.parentId = :parentId AND f.state <> :state)")
  boolean existsFileInParentAndNotInState(UUID parentId, FileState state);

  /**
   * Coalesce turns the null sum over zero rows into 0, so the primitive long return is always set.
   */
  @Query("SELECT coalesce(sum(f.size), 0) FROM FileDatabaseEntity f WHERE f.sharer = :sharer AND f.state <> :state")
  long sumTransferSizeBySharerAndStateNot(UUID sharer, FileState state);

  /**
   * Empty when the set has no rows, since max over no rows is null.
   */
  @Query("select max(f.fileVersion) from FileDatabaseEntity  f where f.fileVersionSetId = :fileVersionSetId")
  Optional<Long> findMaxFileVersionByFileVersionSetId(UUID fileVersionSetId);

  /**
   * Newest first across all the given sets; the page limits the total rows, not the rows per set.
   */
  List<FileDatabaseEntity> findAllByFileVersionSetIdInOrderByFileVersionDesc(List<UUID> fileVersionSetIds, Pageable pageable);

  List<FileDatabaseEntity> findAllByFileVersionSetId(UUID fileVersionSetId);

  List<FileDatabaseEntity> findAllByDeletionId(UUID deletionId);

  boolean existsByDeletionId(UUID deletionId);
}
