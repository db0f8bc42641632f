/*
 * Event recording that a file got a new name, carrying both the event time and the caller's
 * createdAt. now() unwraps the file and user ids to plain UUIDs and stamps the current time, while
 * the public constructor lets callers set when directly.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor
public class FileRenamed implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UniformPreciseTime createdAt;

    @NonNull
    UUID fileId;

    @NonNull
    FileSystemCompatibleName fileName;

    @NonNull
    UUID secutransferUserid;

    public static FileRenamed now(UniformPreciseTime createdAt,
                                  FileId fileId,
                                  FileSystemCompatibleName fileName,
                                  SecutransferUserId secutransferUserId) {
        return new FileRenamed(UniformPreciseTime.now(),
                createdAt,
                fileId.getId(),
                fileName,
                secutransferUserId.getId());
    }
}
