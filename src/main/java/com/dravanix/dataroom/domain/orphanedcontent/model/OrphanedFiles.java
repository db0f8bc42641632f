/*
 * Declares lookups, left to an implementation, for counting deleted file versions that have no
 * trash-bin entry and for paging through their deletion ids and file ids, each bounded by a
 * creation instant.
 */
package com.dravanix.dataroom.domain.orphanedcontent.model;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.domain.commons.model.FileId;

import java.time.Instant;
import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Pageable;

public interface OrphanedFiles {

    long countDeletedFileVersionsWithoutTrashBinEntry();

    List<DeletionId> findDeletionIdsWithoutTrashBinEntry(
            Instant createdBefore,
            Collection<DeletionId> deletionIds,
            Pageable pageable);

    List<FileId> findDeletedFileIds(
            DeletionId deletionId,
            Instant createdBefore, Pageable pageable);
}
