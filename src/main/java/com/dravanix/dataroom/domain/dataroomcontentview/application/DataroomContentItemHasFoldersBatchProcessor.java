/*
 * Tells which of the given content item ids have at least one folder directly below them, for the
 * hasFolders batch loader of content items.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import com.dravanix.dataroom.domain.folder.model.Folders;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DataroomContentItemHasFoldersBatchProcessor {

    private final Folders folders;

    public Set<String> filterParentIdsWithFolders(Set<String> parentIds) {
        Set<UUID> ids = parentIds.stream().map(UUID::fromString).collect(Collectors.toSet());
        return folders.filterParentIdsWithFolders(ids).stream()
            .map(UUID::toString)
            .collect(Collectors.toSet());
    }
}
