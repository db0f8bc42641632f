/*
 * Counts how many folders and files sit directly inside each given parent. It uses one batched
 * query to the folder store and one to the file store rather than a query per parent. The two
 * count maps are then merged per parent, and ids that are not UUIDs never reach either store.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesDetail;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DataroomContentItemDirectChildCountBatchProcessor {

    private final Folders folders;
    private final Files files;


    /**
     * Counts the direct child folders and files of each given parent id.
     * Ids that are not valid UUIDs are skipped.
     *
     * @param parentIds ids of the parents whose direct children are counted
     * @return the number of direct children per parent id
     */
    public Map<String, Integer> countDirectChildrenByParentIds(final Set<String> parentIds) {

        // Invalid ids become null and are filtered out, so they are missing from the result rather
        // than mapped to zero. Duplicate ids collapse in the set.
        final Set<UUID> parentUUIDs = parentIds.stream()
            .map(id -> {
                try {
                    return UUID.fromString(id);
                } catch (final IllegalArgumentException e) {
                    return null;
                }
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());

        // Returning early skips both store queries when no valid id remains.
        if (parentUUIDs.isEmpty()) {
            return Map.of();
        }

        final Map<UUID, Long> folderCounts = this.folders.countDirectChildFoldersByParentIds(parentUUIDs);

        // Collectors.toMap throws IllegalStateException if two FilesDetail entries share a parent
        // id.
        final Map<UUID, Long> fileCounts = this.files.findFilesDetailsByFolderIds(
            parentUUIDs.stream().map(FolderId::from).toList()
        ).stream().collect(Collectors.toMap(FilesDetail::getParentId, FilesDetail::getTotalFileCount));

        final Map<String, Integer> result = new HashMap<>();

        for (final UUID parentId : parentUUIDs) {

            // A parent missing from either map counts as 0, so every valid id appears in the
            // result. For example, 3 files and 2 folders give 5.
            final long fileCount = fileCounts.getOrDefault(parentId, 0L);
            final long folderCount = folderCounts.getOrDefault(parentId, 0L);

            // The cast wraps around if the sum exceeds Integer.MAX_VALUE.
            final int totalCount = (int) (fileCount + folderCount);

            // Keys use the UUID.toString form, which can differ from the caller's original string,
            // for example in letter case.
            result.put(parentId.toString(), totalCount);
        }

        return result;
    }
}
