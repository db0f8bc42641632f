/*
 * Domain event recording a status change on a file: who made it, when, and the old and new status.
 * Instances come only from now(), which stamps the current time.
 */
package com.dravanix.dataroom.domain.file.filestatus.model;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.file.model.FileEvent;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileStatusSet implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    @NonNull FileStatus previousStatus;

    @NonNull FileStatus status;

    @NonNull
    UserActor userActor;

    /**
     * Stores the file's raw UUID, not its version set id.
     */
    public static FileStatusSet now(FileId fileId, FileStatus previousStatus, FileStatus status, UserActor userActor) {
        return new FileStatusSet(UniformPreciseTime.now(), fileId.getId(), previousStatus, status, userActor);
    }

}
