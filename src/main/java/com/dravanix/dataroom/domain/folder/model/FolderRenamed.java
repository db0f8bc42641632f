/*
 * Immutable event recording a folder rename, carrying its dataroom, parent, new name, acting user
 * and a modification time. Instances come only from the static factory, which turns typed ids into
 * UUIDs.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderRenamed implements FolderEvent {
    /**
     * Lombok's constructor leaves this initialised field out, so each event gets its own random
     * id.
     */
    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UniformPreciseTime createdAt;

    @NonNull UUID dataroomId;
    @NonNull UUID folderId;
    @NonNull ParentId parentId;
    @NonNull FileSystemCompatibleName folderName;
    @NonNull UUID createdBySecutransferUser;
    @NonNull UniformPreciseTime modifiedAt;


    public static FolderRenamed now(UniformPreciseTime createdAt, DataroomId dataroomId, FolderId folderId, ParentId parentId, FileSystemCompatibleName folderName,
            SecutransferUserId createdBySecutransferUser, UniformPreciseTime modifiedAt) {
        // The event time is read from the clock here, and createdAt and modifiedAt pass through
        // unchanged; a null argument throws NullPointerException through getId() or Lombok's
        // non-null check.
        return new FolderRenamed(UniformPreciseTime.now(), createdAt, dataroomId.getId(), folderId.getId(), parentId,
                folderName, createdBySecutransferUser.getId(), modifiedAt);
    }
}
