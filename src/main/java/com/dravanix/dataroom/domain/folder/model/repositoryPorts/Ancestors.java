/*
 * Declares the read queries the folder domain needs over the folder hierarchy, leaving them to
 * implementations. Inputs and results mix raw UUID and FolderId. getAllAncestorsDesc and
 * getAllAncestorNames return ordered lists, while the others return sets.
 */
package com.dravanix.dataroom.domain.folder.model.repositoryPorts;

import com.dravanix.dataroom.domain.folder.model.FolderId;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Repository port for ancestor and descendant queries over the folder tree.
 */
public interface Ancestors {

    Set<UUID> getAllDescendants(UUID folderId);

    Set<UUID> getAllAncestors(FolderId folderId);

    List<UUID> getAllAncestorsDesc(FolderId folderId);

    List<String> getAllAncestorNames(FolderId folderId);

    Set<FolderId> filterDescendantsOf(FolderId ancestorId, Set<FolderId> candidates);

    Set<FolderId> filterDescendantsOfAny(Set<FolderId> ancestorIds, Set<FolderId> candidates);
}
