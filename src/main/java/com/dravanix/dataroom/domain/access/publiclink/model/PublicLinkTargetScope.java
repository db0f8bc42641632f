/*
 * Decides whether a candidate folder falls under a link target by loading the candidate's ancestor
 * ids from the root down and slicing out the part below the target. A present result, even an
 * empty list, means the folder is covered, and an empty optional means it is not. The folders in
 * that slice are then loaded and returned in ancestor order.
 */
package com.dravanix.dataroom.domain.access.publiclink.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Derives which folders a public link covers, given the token's target and a candidate folder.
 */
@Service
@RequiredArgsConstructor
public class PublicLinkTargetScope {

    private final Ancestors ancestors;
    private final Folders folders;

    /**
     * The folders lying between the target and the candidate folder, top down, excluding the candidate
     * itself, or empty when the candidate lies outside the target's subtree.
     */
    public Optional<List<Folder>> covers(ParentId target, Folder folder) {
        // A folder in another dataroom is never covered, whatever its ancestors are.
        if (!target.getInDataroomId().equals(folder.getContainingDataroomId())) {
            return Optional.empty();
        }

        final var rootDescAncestorIds = ancestors.getAllAncestorsDesc(folder.getId());
        // A dataroom target has no position in the ancestor list, so -1 stands for it. A folder
        // target that is absent from the list means the candidate is outside its subtree.
        final var indexOfTargetNode = target.isDataroom()
                ? -1
                : rootDescAncestorIds.indexOf(target.getFolder().getId());
        if (indexOfTargetNode < 0 && !target.isDataroom()) {
            return Optional.empty();
        }

        // Example: ancestors [r, a, b, f] for candidate f. Target a sits at index 1, giving
        // subList(2, 3) = [b]. A dataroom target gives subList(0, 3) = [r, a, b]. Target f itself
        // gives subList(3, 3), which is empty.
        final var scopedFolderIds = rootDescAncestorIds.subList(
                // if the dataroom is the target we want to include root (index 0)
                // if a folder is the target we start right after it
                Math.min(indexOfTargetNode + 1, rootDescAncestorIds.size() - 1),
                // always remove the folder itself (last in the list)
                rootDescAncestorIds.size() - 1
        );
        if (scopedFolderIds.isEmpty()) {
            // An empty slice still counts as covered, for example a direct child of the target
            // folder, and it avoids a repository call.
            return Optional.of(List.of());
        }

        // The lookup result is keyed by raw id, and the stream then follows scopedFolderIds, so
        // the order comes from the ancestor list and not from the repository.
        final var foldersById = folders.findByIdList(scopedFolderIds.stream().map(FolderId::from).toList()).stream()
                .collect(Collectors.toMap(f -> f.getId().getId(), Function.identity()));
        return Optional.of(scopedFolderIds.stream().map(foldersById::get).toList());
    }
}
