/*
 * Records, as an immutable value, that a user viewed a specific version of a file in a dataroom.
 * One factory takes every value directly. The other derives them from the file, the dataroom and
 * the user, so it needs a non-null dataroom. Both go through a private constructor that rejects
 * nulls for every field except the path and the dataroom fields.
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
 * Lombok generates private final fields, getters, equals and hashCode, and the private constructor
 * limits construction to the from factories below.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileViewedByUserActivity implements UserFileActivity {

    /**
     * Fields marked NonNull make the generated constructor throw NullPointerException when given
     * null.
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
     * No null check here, so the path and dataroom name may be absent when built through the value
     * based factory.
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
     * Only the value based factory can leave this null; the domain based one always reads it from
     * the dataroom.
     */
    DataroomId dataroomId;

    /**
     * The dataroom is dereferenced without a check, so a null dataroom throws NullPointerException
     * here. Note that the parameter order puts filePath before dataroom, unlike the download
     * activity's factory.
     */
    public static FileViewedByUserActivity from(File file, DataroomContentPath filePath, Dataroom dataroom, SecutransferUser user, UniformPreciseTime happenedAt) {
        return new FileViewedByUserActivity(
                file.getFileInformation().getFileVersionInformation().fileVersionSetId(),
                file.getFileInformation().getId(),
                file.getFileInformation().getFileVersionInformation().fileVersion(),
                file.getFileInformation().getName(),
                filePath,
                dataroom.getName(),
                user.getId(),
                user.getFullName(),
                user.getEmail(),
                happenedAt,
                dataroom.getId());
    }

    /**
     * Passes values straight through, so only the constructor's null checks apply.
     */
    public static FileViewedByUserActivity from(FileVersionSetId fileVersionSetId,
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
        // Order must match the field declarations, since fileName and dataroomName share a type
        // and a swap would still compile.
        return new FileViewedByUserActivity(
                fileVersionSetId,
                fileId,
                fileVersion,
                fileName,
                filePath,
                dataroomName,
                userId,
                fullName,
                email,
                happenedAt,
                dataroomId);
    }
}
