/*
 * Immutable record that a user downloaded a file version from a dataroom, created only through its
 * two static factories because the constructor is private. One factory pulls every value out of
 * the File, Dataroom and user objects; the other takes the values already separated. Lombok's
 * generated getters, such as getFileVersionSetId and getDataroomId, have the same names as the
 * FileActivity accessors.
 */
package com.dravanix.dataroom.domain.activity.model.fileactivity;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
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
public class FileDownloadedByUserActivity implements UserFileActivity {
    @NonNull FileVersionSetId fileVersionSetId;
    @NonNull FileId fileId;
    @NonNull FileVersion fileVersion;
    @NonNull FileSystemCompatibleName fileName;
    /**
     * filePath, dataroomName and dataroomId have no null check and may be stored as null.
     */
    DataroomContentPath filePath;
    FileSystemCompatibleName dataroomName;
    @NonNull SecutransferUserId userId;
    @NonNull SecutransferUserFullName fullName;
    @NonNull SecutransferUserEmail email;
    @NonNull UniformPreciseTime happenedAt;
    DataroomId dataroomId;

    /**
     * The file, dataroom and user arguments are dereferenced directly, so none may be null. The
     * version set id and version come from the file's version information, and the id and name
     * from its file information. The dataroom supplies both the name and the id.
     */
    public static FileDownloadedByUserActivity from(File file, DataroomContentPath fileContentPath, Dataroom dataroom, SecutransferUser user, UniformPreciseTime happenedAt) {
        return new FileDownloadedByUserActivity(
                file.getFileInformation().getFileVersionInformation().fileVersionSetId(),
                file.getFileInformation().getId(),
                file.getFileInformation().getFileVersionInformation().fileVersion(),
                file.getFileInformation().getName(),
                fileContentPath,
                dataroom.getName(),
                user.getId(),
                user.getFullName(),
                user.getEmail(),
                happenedAt,
                dataroom.getId());
    }

    public static FileDownloadedByUserActivity from(FileVersionSetId fileVersionSetId,
                                                    FileId fileId,
                                                    FileVersion fileVersion,
                                                    FileSystemCompatibleName fileName,
                                                    DataroomContentPath fileContentPath,
                                                    FileSystemCompatibleName dataroomName,
                                                    SecutransferUserId userId,
                                                    SecutransferUserFullName fullName,
                                                    SecutransferUserEmail email,
                                                    UniformPreciseTime happenedAt,
                                                    DataroomId dataroomId) {
        // Arguments pass straight through in field order, with the dataroom id last after the
        // time, so a new field must take the same position in both factories.
        return new FileDownloadedByUserActivity(
                fileVersionSetId,
                fileId,
                fileVersion,
                fileName,
                fileContentPath,
                dataroomName,
                userId,
                fullName,
                email,
                happenedAt,
                dataroomId);
    }
}
