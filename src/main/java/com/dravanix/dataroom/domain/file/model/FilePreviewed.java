/*
 * Immutable event recording that a user previewed a file, stamped with the current time and a
 * fresh random eventId. It is created only through now(), which reads fileId from the given file
 * information.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FilePreviewed implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    @NonNull
    FileInformation fileInformation;

    @NonNull
    ParentId parentId;

    @NonNull
    SecutransferUserId secutransferUserId;

    public static FilePreviewed now(FileInformation fileInformation, SecutransferUserId secutransferUserId, ParentId fileParentId) {
        return new FilePreviewed(UniformPreciseTime.now(), fileInformation.getId().getId(), fileInformation, fileParentId, secutransferUserId);
    }
}
