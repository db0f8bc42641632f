/*
 * Records, as an immutable value, that a user downloaded a specific version of a file, optionally
 * inside a dataroom. Callers either pass every value directly or let the second factory pull the
 * file, version, user and dataroom details from domain objects. Both factories funnel into one
 * private constructor, and that constructor rejects nulls for every field except the path and the
 * two dataroom fields.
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

/**
 * Lombok makes every field private and final and adds getters, equals and hashCode over all
 * fields; the private constructor leaves the static from methods as the only way to build an
 * instance.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileVersionDownloadedByUserActivity implements UserFileActivity {

    /**
     * The Lombok generated constructor throws NullPointerException for any null field marked this
     * way, so a missing value fails when the activity is created.
     */
    @NonNull
    FileVersionSetId fileVersionSetId;

    @NonNull
    FileId fileId;

    @NonNull
    FileVersion fileVersion;

    @NonNull
    FileSystemCompatibleName fileName;

    /**
     * These two fields carry no null check, so a download outside any dataroom or without a known
     * path is allowed.
     */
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

    /**
     * Null whenever the factory received no dataroom, together with dataroomName.
     */
    DataroomId dataroomId;

    public static FileVersionDownloadedByUserActivity from(FileVersionSetId fileVersionSetId,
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
        // Arguments are positional and fileName and dataroomName share a type, so swapping them
        // compiles silently; keep this order in step with the field declarations.
        return new FileVersionDownloadedByUserActivity(fileVersionSetId, fileId, fileVersion, fileName, filePath,
                dataroomName, userId, fullName, email, happenedAt, dataroomId);
    }

    /**
     * Version set id, id, version and name all come from the file's FileInformation. A null
     * dataroom yields null dataroomName and dataroomId, but file and secutransferUser are
     * dereferenced and must be non-null.
     */
    public static FileVersionDownloadedByUserActivity from(File file, Dataroom dataroom, SecutransferUser secutransferUser, DataroomContentPath filePath, UniformPreciseTime uniformPreciseTime) {
        return from(file.getFileInformation().getFileVersionInformation().fileVersionSetId(),
                file.getFileInformation().getId(),
                file.getFileInformation().getFileVersionInformation().fileVersion(),
                file.getFileInformation().getName(),
                filePath,
                dataroom != null ? dataroom.getName() : null,
                secutransferUser.getId(),
                secutransferUser.getFullName(),
                secutransferUser.getEmail(),
                uniformPreciseTime,
                dataroom != null ? dataroom.getId() : null);
    }

}
