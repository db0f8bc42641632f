/*
 * Immutable event recording that a folder was moved, possibly into another dataroom, with its new
 * and old dataroom and parent and the users who could reach it before the move. The private
 * constructor leaves the static factory as the only way to build one, and the factory unwraps
 * typed ids into raw UUIDs and stamps the event time.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderMoved implements FolderEvent {
    /**
     * Because it is initialised here, Lombok's constructor leaves it out, so every instance gets a
     * fresh random id and two events with otherwise equal data never compare equal.
     */
    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UniformPreciseTime createdAt;
    @NonNull UUID dataroomId;
    @NonNull UUID folderId;
    @NonNull ParentId newParentId;
    @NonNull FileSystemCompatibleName folderName;
    @NonNull UUID oldDataroomId;
    @NonNull ParentId oldParentId;
    @NonNull UUID createdBySecutransferUser;
    @NonNull Set<UUID> usersWithAccessBeforeMove;

    public static FolderMoved now(UniformPreciseTime createdAt, DataroomId newDataroomId, FolderId folderId, ParentId newParentId, FileSystemCompatibleName folderName, SecutransferUserId createdBySecutransferUser
            , ParentId oldParent, DataroomId oldDataroomId, Stream<SecutransferUserId> usersWithAccessBeforeMove) {
        // The factory takes oldParent before oldDataroomId but passes them in constructor order,
        // and collecting the user stream consumes it and merges duplicate ids into one set entry.
        return new FolderMoved(UniformPreciseTime.now(), createdAt, newDataroomId.getId(), folderId.getId(), newParentId,
                folderName, oldDataroomId.getId(), oldParent, createdBySecutransferUser.getId(), usersWithAccessBeforeMove.map(SecutransferUserId::getId).collect(Collectors.toSet()));
    }
}
