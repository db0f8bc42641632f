/*
 * Event value recording that a file moved to a new parent and dataroom, keeping its old location
 * and the users with access before and after the move. The now factory is the only way to build
 * one: it stamps the current time, unwraps typed ids and keeps the name as a plain string.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileId;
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
public class FileMoved implements FileEvent {
    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileId;
    @NonNull UUID dataroomId;
    @NonNull ParentId parentId;
    @NonNull String filename;
    @NonNull UUID oldDataroomId;
    @NonNull ParentId oldParentId;
    /**
     * Filled by collecting the given stream into a set, so duplicate user ids collapse into one
     * entry.
     */
    @NonNull Set<UUID> usersWithAccessBeforeMove;
    @NonNull Set<UUID> usersWithAccessAfterMove;

    /**
     * The argument order differs from the field order: the new parent comes before the new
     * dataroom, and the old parent before the old dataroom. Both streams are consumed here.
     */
    public static FileMoved now(FileId fileId, ParentId fileParentId, DataroomId newDataRoomId, ParentId oldParent, DataroomId oldDataroomId, FileSystemCompatibleName fileName, Stream<SecutransferUserId> usersWithAccessBeforeMove, Stream<SecutransferUserId> usersWithAccessAfterMove) {
        return new FileMoved(
                UniformPreciseTime.now(),
                fileId.getId(),
                newDataRoomId.getId(),
                fileParentId,
                fileName.getName(),
                oldDataroomId.getId(),
                oldParent,
                usersWithAccessBeforeMove.map(SecutransferUserId::getId).collect(Collectors.toSet()),
            usersWithAccessAfterMove.map(SecutransferUserId::getId).collect(Collectors.toSet())
        );
    }

}
