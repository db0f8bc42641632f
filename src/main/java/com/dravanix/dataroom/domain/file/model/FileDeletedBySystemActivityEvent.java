/*
 * Immutable event recording a file deleted by the system rather than a user, so it carries no user
 * data. The private constructor leaves now as the only way to create it. now stamps the current
 * time and copies version set, id, version and name from the FileInformation, along with the
 * dataroom id of the file's parent. Lombok's @NonNull rejects null for every marked field, while
 * path and dataroom name may be null.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileDeletedBySystemActivityEvent implements SystemFileActivityEvent {

    /**
     * Lombok leaves initialized final fields out of the all-args constructor, so each instance
     * gets a fresh random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    FileVersionSetId fileVersionSetId;

    @NonNull
    FileId fileId;

    @NonNull
    FileVersion fileVersion;

    @NonNull
    FileSystemCompatibleName filename;

    FilePath filePath;

    FileSystemCompatibleName dataroomName;

    @NonNull
    DataroomId dataroomId;

    public static FileDeletedBySystemActivityEvent now(
            final FileInformation fileInformation,
            final FilePath filePath,
            final FileSystemCompatibleName dataroomName) {
        return new FileDeletedBySystemActivityEvent(
                UniformPreciseTime.now(),
                fileInformation.getFileVersionInformation().fileVersionSetId(),
                fileInformation.getId(),
                fileInformation.getFileVersionInformation().fileVersion(),
                fileInformation.getName(),
                filePath,
                dataroomName,
                fileInformation.getParentId().getInDataroomId()
        );
    }
}
