/*
 * Spring Data JPA access to file activity rows: derived finders by file id and by version-set id,
 * plus a paged date-range query and a matching count. Both date-range queries share one filter, so
 * a page and its total stay consistent.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface FileActivityEntityRepository extends JpaRepository<FileActivityDatabaseEntity, Long> {
    List<FileActivityDatabaseEntity> findByFileId(UUID fileId);

    List<FileActivityDatabaseEntity> findByFileVersionSetId(UUID fileVersionSetId, Pageable pageable);

    /**
     * Both bounds are inclusive, and a null bound drops that side of the filter: with fromDate
     * null and toDate T, every row at or before T matches, and with both null, every row matches.
     */
    @Query("SELECT f from FileActivityDatabaseEntity f WHERE (:fromDate IS NULL OR f.happenedAt >= :fromDate) AND (:toDate IS NULL OR f.happenedAt <= :toDate)")
    List<FileActivityDatabaseEntity> findByDateRange(@Param("fromDate") Instant fromDate, @Param("toDate") Instant toDate, Pageable pageable);

    /**
     * Same filter as findByDateRange, counting matching ids so that callers can size the pages.
     */
    @Query("SELECT count(f.id) from FileActivityDatabaseEntity f WHERE (:fromDate IS NULL OR f.happenedAt >= :fromDate) AND (:toDate IS NULL OR f.happenedAt <= :toDate)")
    int countByDateRange(@Param("fromDate") Instant fromDate, @Param("toDate") Instant toDate);
}
