/*
 * Transactional wrapper over the closure repository that unwraps domain ids into raw UUIDs. It
 * skips the query when a filter has no input, and it pairs the two move statements into one unit
 * of work.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.folder.model.FolderId;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class FolderClosureRepositoryService {
    private final FolderClosureRepository folderClosureRepository;

    @Transactional
    public void createClosureForFolder(FolderId folderId, ParentId parent) {
        // The parent's raw id is passed through unchanged. A parent with no closure rows therefore
        // gives the new folder only its self row.
        UUID parentAsUUID = parent.getRawParentId().getId();
        folderClosureRepository.createClosureForFolder(folderId.getId(), parentAsUUID);
    }

    @Transactional
    public void deleteClosureForFolder(FolderId folderId) {
        folderClosureRepository.deleteByFolderId(folderId.getId());
    }

    @Transactional
    public Set<UUID> getAllDescendants(UUID folderId) {
        return folderClosureRepository.getAllDescendants(folderId);
    }

    @Transactional
    public Set<UUID> getAllAncestors(FolderId folderId) {
        return folderClosureRepository.getAllAncestors(folderId.getId());
    }

    @Transactional
    public List<String> getAllAncestorNames(FolderId folderId) {
        return folderClosureRepository.getAllAncestorNames(folderId.getId());
    }

    @Transactional
    public List<UUID> getAllAncestorsDesc(FolderId folderId) {
        return folderClosureRepository.getAllAncestorsDesc(folderId.getId());
    }

    @Transactional
    public Integer getMaxDepthOfNestedFolder(FolderId parentFolderId) {
        return folderClosureRepository.getMaxDepthOfNestedFolder(parentFolderId.getId());
    }

    @Transactional
    public Set<UUID> filterDescendantsOf(FolderId ancestorFolderId, Set<UUID> candidateIds) {
        return folderClosureRepository.filterDescendantsOf(ancestorFolderId.getId(), candidateIds);
    }

    @Transactional
    public Set<UUID> filterDescendantsOfAny(Set<UUID> ancestorIds, Set<UUID> candidateIds) {
        // If either set is empty, an empty immutable set is returned without querying, because an
        // empty IN list is not valid in standard SQL.
        if (ancestorIds.isEmpty() || candidateIds.isEmpty()) {
            return Set.of();
        }

        return folderClosureRepository.filterDescendantsOfAny(ancestorIds, candidateIds);
    }

    @Transactional
    public void deleteAndRecreateClosureForMovedSubtree(FolderId movedFolderId, ParentId newParent) {
        UUID newParentId = newParent.getRawParentId().getId();

        // The order matters and both steps share one transaction. Old outside links must be gone
        // before the new ones are inserted, and a failure rolls back both so the subtree is never
        // left without ancestors.
        folderClosureRepository.deleteClosureForSubtree(movedFolderId.getId());
        folderClosureRepository.recreateClosureForSubtree(movedFolderId.getId(), newParentId);
    }
}
