/*
 * Captures a single upload of a file version by a user as an immutable value object. The wide
 * factory builds it from explicit values. The File-based factory gathers the same data from a File
 * and a SecutransferUser, then delegates to the wide factory. Because Lombok's @Value makes every
 * field final and derives equals and hashCode from all eleven fields, two uploads are equal only
 * when the file, version, location, user and time all match.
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
public class FileUploadedByUserActivity implements UserFileActivity {
    @NonNull
    FileVersionSetId fileVersionSetId;
    @NonNull
    FileId fileId;
    @NonNull
    FileVersion fileVersion;
    @NonNull
    FileSystemCompatibleName fileName;

    // optional
    DataroomContentPath filePath;
    /**
     * dataroomName, and dataroomId below, also skip the null check, so they are stored as given,
     * null included.
     */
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
     * Forwards its arguments unchanged in declaration order. fileName and dataroomName are both
     * FileSystemCompatibleName, so the compiler cannot catch the two being exchanged.
     */
    public static FileUploadedByUserActivity from(FileVersionSetId fileVersionSetId,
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
        return new FileUploadedByUserActivity(fileVersionSetId, fileId, fileVersion, fileName, filePath, dataroomName, userId, fullName, email, happenedAt, dataroomId);
    }

    /**
     * Pulls fileVersionSetId, fileVersion and fileName from the same file information, and
     * dataroomId from the parent id's in-dataroom id. The result is typed as FileActivity even
     * though the object is a FileUploadedByUserActivity, so callers need a cast to reach its
     * upload-specific getters.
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
