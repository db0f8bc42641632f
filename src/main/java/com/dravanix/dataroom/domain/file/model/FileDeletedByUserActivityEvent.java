/*
 * Records, as an immutable value, that a user deleted a given file version, along with the user's
 * identity and the dataroom that held the file. The static factory now reads the version set,
 * version, id, name and parent from a FileInformation and the id, name and email from the user. It
 * stamps the current time and passes all of these to the private Lombok constructor, which is the
 * only way to build an instance.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Equality and hash code cover every field, including eventId, so two events built from identical
 * inputs still compare unequal because each one draws its own random id.
 */
@EqualsAndHashCode
@ToString
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class FileDeletedByUserActivityEvent implements UserFileActivityEvent {
    @NonNull
    private final UUID eventId = UUID.randomUUID();
    @NonNull
    private final UniformPreciseTime when;

    @NonNull
    private final FileVersionSetId fileVersionSetId;
    @NonNull
    private final FileId fileId;
    @NonNull
    private final FileVersion fileVersion;
    @NonNull
    private final FileSystemCompatibleName filename;

    private final FilePath filePath;
    private final FileSystemCompatibleName dataroomName;

    @NonNull
    private final SecutransferUserId userId;
    @NonNull
    private final SecutransferUserFullName fullName;
    @NonNull
    private final SecutransferUserEmail email;
    @NonNull
    private final DataroomId dataroomId;

    public static FileDeletedByUserActivityEvent now(FileInformation fileInformation,
                                                     FilePath filePath,
                                                     FileSystemCompatibleName dataroomName,
                                                     SecutransferUser user) {
        return new FileDeletedByUserActivityEvent(UniformPreciseTime.now(),
                                                  fileInformation.getFileVersionInformation().fileVersionSetId(),
                                                  fileInformation.getId(),
                                                  fileInformation.getFileVersionInformation().fileVersion(),
                                                  fileInformation.getName(),
                                                  filePath,
                                                  dataroomName,
                                                  user.getId(),
                                                  user.getFullName(),
                                                  user.getEmail(),
                                                  fileInformation.getParentId().getInDataroomId()
        );
    }
}
