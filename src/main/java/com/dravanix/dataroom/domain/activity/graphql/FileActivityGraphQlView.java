/*
 * Immutable GraphQL view of one file activity, built only through two factories. The first serves
 * the per-file activities field: it takes the file id and a resolved full name and leaves path
 * null. The second serves the dataroom-wide query: it takes the id and path from the activity's
 * content and leaves the full name null.
 */
package com.dravanix.dataroom.domain.activity.graphql;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.activity.model.fileactivity.UnifiedFileActivityDTO;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;

import jakarta.annotation.Nullable;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
public class FileActivityGraphQlView {

    /**
     * Lombok's NonNull makes the constructor throw a NullPointerException for a null file id or
     * activity type; the type is never null because the enum mapping always returns a member.
     */
    @NonNull
    UUID fileId;
    String fullName;
    String email;
    /**
     * Epoch milliseconds, converted from the activity's instant.
     */
    long happenedAt;
    @NonNull
    FileActivityGraphQlType activityType;
    UUID dataroomId;
    long fileVersion;
    String activityValue;
    String previousValue;
    String path;

    public static FileActivityGraphQlView from(FileId fileId, UnifiedFileActivityDTO activityDTO, @Nullable SecutransferUserFullName fullName) {
        return new FileActivityGraphQlView(
                fileId.getId(),
                fullName != null ? fullName.getFullName() : null,
                activityDTO.getUserEmail(),
                activityDTO.getHappenedAt().toEpochMilli(),
                FileActivityGraphQlType.from(activityDTO.getType()),
                activityDTO.getDataroomId(),
                activityDTO.getFileVersion(),
                activityDTO.getActivityValue(),
                activityDTO.getPreviousValue(),
                null
        );
    }

    public static FileActivityGraphQlView from(UnifiedFileActivityDTO activityDTO) {
        return new FileActivityGraphQlView(
                activityDTO.getContentId(),
                null,
                activityDTO.getUserEmail(),
                activityDTO.getHappenedAt().toEpochMilli(),
                FileActivityGraphQlType.from(activityDTO.getType()),
                activityDTO.getDataroomId(),
                activityDTO.getFileVersion(),
                activityDTO.getActivityValue(),
                activityDTO.getPreviousValue(),
                activityDTO.getContentPath()
        );
    }
}
