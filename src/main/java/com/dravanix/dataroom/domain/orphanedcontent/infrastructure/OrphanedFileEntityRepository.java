/*
 * Holds the Spring Data JPA queries behind the orphaned-file cleanup. An orphan is a file row in
 * the given state with a non-null deletion id that no trash bin entry row shares. Apart from the
 * count, every query also requires fileSystemLastModified to lie before the given cutoff.
 */
package com.dravanix.dataroom.domain.orphanedcontent.infrastructure;

import com.dravanix.dataroom.domain.file.infrastructure.FileDatabaseEntity;
import com.dravanix.dataroom.domain.file.model.FileState;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;
import org.springframework.data.repository.query.Param;

/**
 * Because it extends the bare Repository marker, only the queries declared here exist, and none of
 * the CRUD methods.
 */
public interface OrphanedFileEntityRepository extends Repository<FileDatabaseEntity, Long> {

    /**
     * Counts file versions rather than deletions, with no age cutoff, so versions still inside the
     * grace period are included.
     */
    @Query("select count(f) from FileDatabaseEntity f where f.state = :deletedState and f.deletionId is not null and not exists (select 1 from TrashBinEntryDatabaseEntity t where t.deletionId = f.deletionId)")
    long countDeletedFileVersionsWithoutTrashBinEntry(@Param("deletedState") FileState deletedState);

    /**
     * distinct returns one row per deletion even when many versions share it, and the Pageable
     * limits how many deletion ids come back.
     */
    @Query("select distinct f.deletionId from FileDatabaseEntity f where f.state = :deletedState and f.deletionId is not null and f.fileSystemLastModified < :softDeletedBefore and not exists (select 1 from TrashBinEntryDatabaseEntity t where t.deletionId = f.deletionId)")
    List<UUID> findDeletionIdsWithoutTrashBinEntry(@Param("deletedState") FileState deletedState,
                                                   @Param("softDeletedBefore") Instant softDeletedBefore,
                                                   Pageable pageable);

    /**
     * Used only with a non-empty exclusion list; the caller switches to the query above when the
     * list is empty.
     */
    @Query("select distinct f.deletionId from FileDatabaseEntity f where f.state = :deletedState and f.deletionId is not null and f.fileSystemLastModified < :softDeletedBefore and f.deletionId not in :excludedDeletionIds and not exists (select 1 from TrashBinEntryDatabaseEntity t where t.deletionId = f.deletionId)")
    List<UUID> findDeletionIdsWithoutTrashBinEntryExcluding(@Param("deletedState") FileState deletedState,
                                                            @Param("softDeletedBefore") Instant softDeletedBefore,
                                                            @Param("excludedDeletionIds") Collection<UUID> excludedDeletionIds,
                                                            Pageable pageable);

    /**
     * Does not repeat the trash bin check, since the caller passes only deletion ids already found
     * orphaned. The same cutoff keeps versions newer than the grace period.
     */
    @Query("select f.fileId from FileDatabaseEntity f where f.deletionId = :deletionId and f.state = :deletedState and f.fileSystemLastModified < :softDeletedBefore")
    List<UUID> findDeletedFileIdsByDeletionId(@Param("deletionId") UUID deletionId,
                                              @Param("deletedState") FileState deletedState,
                                              @Param("softDeletedBefore") Instant softDeletedBefore,
                                              Pageable pageable);
}
