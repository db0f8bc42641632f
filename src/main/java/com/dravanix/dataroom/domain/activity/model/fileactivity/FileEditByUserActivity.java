/*
 * Records that a user edited a file, as an immutable value created only through two static
 * factories. The wide factory takes every value directly. The File-based factory reads the version
 * set id, version, name and in-dataroom id from the file's information, and the id, full name and
 * email from the user, then hands them all to the wide factory. Lombok's @Value makes every field
 * private and final with getters and value-based equals and hashCode, so an instance never changes
 * after it is built.
 */
package com.dravanix.dataroom.domain.activity.model.fileactivity;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileEditByUserActivity implements UserFileActivity {
    @NonNull
    FileVersionSetId fileVersionSetId;
    @NonNull
    FileId fileId;
    @NonNull
    FileVersion fileVersion;
    @NonNull
    FileSystemCompatibleName fileName;
    DataroomContentPath filePath;
    FileSystemCompatibleName dataroomName;

    @NonNull
    SecutransferUserId userId;
    @NonNull
    SecutransferUserFullName fullName;
    @NonNull
    SecutransferUserEmail email;

    @NonNull
    UniformPreciseTime happenedAt;
    DataroomId dataroomId;

    /**
     * Passes its arguments to the constructor in field order. fileName and dataroomName share a
     * type, so swapping them still compiles.
     */
    public static FileEditByUserActivity from(FileVersionSetId fileVersionSetId,
                                              FileId fileId,
                                              FileVersion fileVersion,
                                              FileSystemCompatibleName fileName,
                                              DataroomContentPath filePath,
                                              FileSystemCompatibleName dataroomName,
                                              SecutransferUserId userId,
                                              SecutransferUserFullName fullName,
                                              SecutransferUserEmail email,
                                              UniformPreciseTime happenedAt,
                                              DataroomId dataroomId) {
        return new FileEditByUserActivity(fileVersionSetId, fileId, fileVersion, fileName, filePath, dataroomName, userId, fullName, email, happenedAt, dataroomId);
    }

    /**
     * Returns the wider FileActivity type but builds a FileEditByUserActivity. The nested getters
     * on file run before the constructor's checks, so the non-null rules apply to whatever the
     * file information yields.
     */
    public static FileActivity from(File file, SecutransferUser secutransferUser, DataroomContentPath filePath, FileSystemCompatibleName dataroomName, UniformPreciseTime happenedAt) {
        return from(file.getFileInformation().getFileVersionInformation().fileVersionSetId(),
                file.id(),
                file.getFileInformation().getFileVersionInformation().fileVersion(),
                file.getFileInformation().getName(),
                filePath,
                dataroomName,
                secutransferUser.getId(),
                secutransferUser.getFullName(),
                secutransferUser.getEmail(),
                happenedAt,
                file.getFileInformation().getParentId().getInDataroomId());
    }
}
