/*
 * Filters trash bin entries to those lying beneath a given folder. It first resolves each entry's
 * parent, then climbs through folder parents. Candidate parents are loaded in batches. The climb
 * fetches one folder at a time, memoised in a cache shared by all candidates of one call.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntityType;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.domain.commons.model.FileId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Walks UP the folder tree to answer: which of these entries are inside folder X (transitively)?
 *
 * <p>An entry is inside X iff its parent chain of existing folders reaches X.
 */
@Component
@AllArgsConstructor
class FolderAncestry {

    /**
     * Upper bound on ids per findByIdList call. For example, 2500 file ids are split into batches
     * of 1000, 1000 and 500.
     */
    private static final int LOOKUP_CHUNK_SIZE = 1000;

    private final Folders folders;
    private final Files files;

    List<TrashBinEntry> nestedIn(List<TrashBinEntry> candidates, FolderId ancestor) {
        Map<UUID, ParentId> parentById = parentsOf(candidates);
        // The cache is shared across candidates, so a folder reached from several entries is
        // fetched at most once per call.
        Map<FolderId, Optional<ParentId>> folderParentCache = new HashMap<>();
        // An entry whose file or folder was not found has no key in parentById, so null reaches
        // isInside and the entry is excluded.
        return candidates.stream()
            .filter(entry -> isInside(parentById.get(entityId(entry)), ancestor, folderParentCache))
            .toList();
    }

    private boolean isInside(
        ParentId start,
        FolderId ancestor,
        Map<FolderId, Optional<ParentId>> folderParentCache) {
        var current = start;
        var visited = new HashSet<FolderId>();
        // The climb stops when a parent is not a folder, or when a folder lookup found nothing and
        // left current null.
        while (current != null && current.isFolder()) {
            FolderId folderId = current.getFolder();
            if (folderId.equals(ancestor)) {
                return true;
            }
            // Guards against a cycle in parent links, which would otherwise loop forever.
            if (!visited.add(folderId)) {
                return false;
            }
            // An empty Optional is cached too, so a folder that was not found is not looked up
            // again.
            current = folderParentCache
                .computeIfAbsent(folderId, id -> folders.findBy(id).map(Folder::getParentId))
                .orElse(null);
        }
        return false;
    }

    /**
     * Only FILE and FOLDER entries are looked up. Entries of any other type get no parent and are
     * never counted as nested.
     */
    private Map<UUID, ParentId> parentsOf(List<TrashBinEntry> candidates) {
        Map<UUID, ParentId> parentById = new HashMap<>();

        List<UUID> fileIds = candidateIds(candidates, TrashBinEntityType.FILE);
        for (int start = 0; start < fileIds.size(); start += LOOKUP_CHUNK_SIZE) {
            files
                .findByIdList(chunk(fileIds, start).stream().map(FileId::from).toList())
                .forEach(file -> parentById.put(file.id().getId(), file.getParentId()));
        }

        List<UUID> folderIds = candidateIds(candidates, TrashBinEntityType.FOLDER);
        for (int start = 0; start < folderIds.size(); start += LOOKUP_CHUNK_SIZE) {
            folders
                .findByIdList(chunk(folderIds, start).stream().map(FolderId::from).toList())
                .forEach(folder -> parentById.put(folder.getId().getId(), folder.getParentId()));
        }

        return parentById;
    }

    /**
     * Distinct ids keep duplicate entries from inflating the batch lookups.
     */
    private static List<UUID> candidateIds(List<TrashBinEntry> candidates, TrashBinEntityType type) {
        return candidates.stream()
            .filter(entry -> entry.getDeletedEntity().type() == type)
            .map(FolderAncestry::entityId)
            .distinct()
            .toList();
    }

    /**
     * The end is clamped to the list size, so the last batch may be shorter than
     * LOOKUP_CHUNK_SIZE.
     */
    private static List<UUID> chunk(List<UUID> ids, int start) {
        return ids.subList(start, Math.min(start + LOOKUP_CHUNK_SIZE, ids.size()));
    }

    private static UUID entityId(TrashBinEntry entry) {
        return entry.getDeletedEntity().deletedEntityId().id();
    }
}
