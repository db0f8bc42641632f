/*
 * Tells which of the given dataroom ids have at least one folder directly below them, for the
 * hasFolders batch loader.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.folder.model.Folders;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DataroomHasFoldersBatchProcessor {

    private final Folders folders;

    public Set<String> filterIdsWithFolders(Set<String> dataroomIds) {
        Set<UUID> parentIds = dataroomIds.stream().map(UUID::fromString).collect(Collectors.toSet());
        return folders.filterParentIdsWithFolders(parentIds).stream()
            .map(UUID::toString)
            .collect(Collectors.toSet());
    }
}
