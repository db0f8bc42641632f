/*
 * Adapts the JPA repository to the OrphanedFiles port. It fixes the state to DELETED, unwraps
 * DeletionId values to UUIDs for the queries, and wraps the returned UUIDs back into DeletionId
 * and FileId values.
 */
package com.dravanix.dataroom.domain.orphanedcontent.infrastructure;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.orphanedcontent.model.OrphanedFiles;
import com.dravanix.domain.commons.model.FileId;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Spring injects the single repository through the package-private all-args constructor.
 */
@Service
@AllArgsConstructor(access = AccessLevel.PACKAGE)
class OrphanedFilesDatabaseRepository implements OrphanedFiles {

    private final OrphanedFileEntityRepository orphanedFileEntityRepository;

    @Override
    public long countDeletedFileVersionsWithoutTrashBinEntry() {
        return orphanedFileEntityRepository.countDeletedFileVersionsWithoutTrashBinEntry(FileState.DELETED);
    }

    @Override
    public List<DeletionId> findDeletionIdsWithoutTrashBinEntry(Instant softDeletedBefore, Collection<DeletionId> excludedDeletionIds, Pageable pageable) {
        // Stream.toList returns an unmodifiable list in the order the query gave.
        return findRawDeletionIds(softDeletedBefore, excludedDeletionIds, pageable).stream()
                .map(DeletionId::from)
                .toList();
    }

    @Override
    public List<FileId> findDeletedFileIds(DeletionId deletionId, Instant softDeletedBefore, Pageable pageable) {
        return orphanedFileEntityRepository.findDeletedFileIdsByDeletionId(deletionId.getId(), FileState.DELETED, softDeletedBefore, pageable).stream()
                .map(FileId::from)
                .toList();
    }

    private List<UUID> findRawDeletionIds(Instant softDeletedBefore, Collection<DeletionId> excludedDeletionIds, Pageable pageable) {
        // An empty exclusion set takes the plain query, so the not-in query never receives an
        // empty collection. The page request is passed unchanged to either query.
        if (excludedDeletionIds.isEmpty()) {
            return orphanedFileEntityRepository.findDeletionIdsWithoutTrashBinEntry(FileState.DELETED, softDeletedBefore, pageable);
        }
        return orphanedFileEntityRepository.findDeletionIdsWithoutTrashBinEntryExcluding(
                FileState.DELETED,
                softDeletedBefore,
                excludedDeletionIds.stream().map(DeletionId::getId).toList(),
                pageable
        );
    }
}
