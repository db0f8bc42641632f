/*
 * Immutable event recording that an existing folder was deleted from a dataroom. The static
 * factory takes the folder's typed ids, unwraps them into raw UUIDs and stamps the event with the
 * current time. Lombok adds getters and a private constructor that throws on any null argument.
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
public class FolderDeleted implements FolderEvent {

    /**
     * Initialised here, so it is excluded from the constructor and each event gets a fresh random
     * id.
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

    public static FolderDeleted now(UniformPreciseTime createdAt,
                                    DataroomId dataroomId,
                                    FolderId folderId,
                                    ParentId parentId,
                                    FileSystemCompatibleName folderName,
                                    SecutransferUserId createdBySecutransferUser) {
        // Unlike creation, the folder id comes from the caller, and no folder state is carried.
        return new FolderDeleted(
            UniformPreciseTime.now(),
            createdAt,
            dataroomId.getId(),
            folderId.getId(),
            parentId,
            folderName,
            createdBySecutransferUser.getId()
        );
    }

}
