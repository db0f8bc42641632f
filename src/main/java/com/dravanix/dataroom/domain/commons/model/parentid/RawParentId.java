/*
 * Reduces any ParentId to the single UUID that identifies it: the dataroom id for a dataroom
 * parent, the folder id for a folder parent, and the stored UUID for an orphaned one. The
 * containing dataroom of a folder parent is not kept. The public switch over the sealed interface
 * needs no default branch and dispatches to the package-private overloads.
 */
package com.dravanix.dataroom.domain.commons.model.parentid;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Typed wrapper around the raw UUID of a parent id.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public final class RawParentId {
    public static RawParentId from(ParentId parentId) {
        return switch (parentId) {
            case DataroomParentId id -> RawParentId.from(id);
            case FolderParentId id -> RawParentId.from(id);
            case OrphanedParentId id -> RawParentId.from(id);
        };
    }

    static RawParentId from(DataroomParentId dataroomParentId) {
        return new RawParentId(dataroomParentId.getDataroomId().getId());
    }

    static RawParentId from(FolderParentId folderParentId) {
        return new RawParentId(folderParentId.getFolderId().getId());
    }

    static RawParentId from(OrphanedParentId orphanedParentId) {
        return new RawParentId(orphanedParentId.getOrphanedId().orElseThrow(() -> new IllegalStateException("Invalid parent id constructed, should not be possible!")));
    }

    @NonNull
    @Getter
    private final UUID id;
}
