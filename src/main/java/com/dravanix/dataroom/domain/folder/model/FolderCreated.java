/*
 * Immutable event recording that a folder was created in a dataroom. The static factory is the
 * only way to build one: it unwraps the typed ids into raw UUIDs, creates a new folder id and sets
 * the state to AVAILABLE. Lombok adds getters and a private constructor that throws on any null
 * argument.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderCreated implements FolderEvent {

    /**
     * Initialised here, so it is left out of the generated constructor and each instance gets its
     * own random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when;
    @NonNull
    UniformPreciseTime createdAt;
    @NonNull
    UUID dataroomId;
    @NonNull
    UUID folderId;
    @NonNull
    ParentId parentId;
    @NonNull
    FileSystemCompatibleName folderName;
    @NonNull
    UUID createdBySecutransferUser;
    @NonNull
    FolderState folderState;

    public static FolderCreated now(UniformPreciseTime createdAt, DataroomId dataroomId, ParentId parentId, FileSystemCompatibleName folderName, SecutransferUserId createdBySecutransferUser) {
        // The event time is taken now, separately from the caller's createdAt, so the two may
        // differ.
        return new FolderCreated(
            UniformPreciseTime.now(),
            createdAt,
            dataroomId.getId(),
            FolderId.newFolderId().getId(),
            parentId,
            folderName,
            createdBySecutransferUser.getId(),
            FolderState.AVAILABLE
        );
    }

}
