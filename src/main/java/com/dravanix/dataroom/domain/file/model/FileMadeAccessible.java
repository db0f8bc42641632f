/*
 * Event value recording that a file became accessible in a dataroom, with its current and
 * upload-time names, creator, parent, and containing folder and dataroom. The all-args constructor
 * is private, so instances come only from the two static factories. now delegates to renamed,
 * passing the same name for both names. Typed ids are unwrapped to raw UUIDs, so the event holds
 * plain values.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileMadeAccessible implements FileEvent {
    /**
     * The field is final and initialized, so Lombok leaves it out of the generated constructor and
     * each instance gets its own random id.
     */
    @NonNull UUID eventId = UUID.randomUUID();
    /**
     * Set by the factory to the moment the event object is built, separate from the
     * caller-supplied madeAccessibleAt.
     */
    @NonNull UniformPreciseTime when;
    @NonNull UniformPreciseTime madeAccessibleAt;
    @NonNull UUID fileId;
    @NonNull FileSystemCompatibleName fileName;
    @NonNull FileSystemCompatibleName nameAtUpload;
    @NonNull UUID createdBySecutransferUser;
    @NonNull ParentId parentId;
    /**
     * The only nullable field; a null folder name is passed through unchanged by both factories.
     */
    @Nullable FileSystemCompatibleName containingFolderName;
    @NonNull UUID containingDataroomId;
    @NonNull FileSystemCompatibleName containingDataroomName;

    public static FileMadeAccessible now(UniformPreciseTime madeAccessibleAt, FileId fileId, FileSystemCompatibleName fileName, SecutransferUserId createdBySecutransferUser, ParentId parentId, FileSystemCompatibleName containingFolderName, DataroomId containingDataroomId, FileSystemCompatibleName containingDataroomName) {
        return renamed(madeAccessibleAt, fileId, fileName,  fileName, createdBySecutransferUser,parentId, containingFolderName, containingDataroomId, containingDataroomName);
    }
    /**
     * Parameter order puts nameAtUpload before fileName, while the constructor takes fileName
     * first; both have the same type, so swapped arguments would store the names reversed without
     * any error.
     */
    public static FileMadeAccessible renamed(UniformPreciseTime madeAccessibleAt, FileId fileId, FileSystemCompatibleName nameAtUpload, FileSystemCompatibleName fileName, SecutransferUserId createdBySecutransferUser, ParentId parentId, FileSystemCompatibleName containingFolderName, DataroomId containingDataroomId, FileSystemCompatibleName containingDataroomName) {
        return new FileMadeAccessible(
                UniformPreciseTime.now(),
                madeAccessibleAt,
                fileId.getId(),
                fileName,
                nameAtUpload,
                createdBySecutransferUser.getId(),
                parentId,
                containingFolderName,
                containingDataroomId.getId(),
                containingDataroomName
        );
    }

}
