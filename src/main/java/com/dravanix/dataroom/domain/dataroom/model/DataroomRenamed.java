/*
 * Event recording a dataroom rename: it carries the dataroom name, the creation time, the
 * creator's user UUID and the encryption flag alongside its own timestamp and a fresh event id.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor
public class DataroomRenamed implements DataroomEvent {

    /**
     * The initializer makes this final field drop out of the generated constructor, so every
     * instance gets a new random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UniformPreciseTime createdAt;

    @NonNull
    UUID dataroomId;

    @NonNull
    FileSystemCompatibleName dataroomName;

    @NonNull
    UUID createdBySecutransferUser;

    boolean encrypted;

    public static DataroomRenamed now(UniformPreciseTime createdAt, DataroomId dataroomId,
                                          FileSystemCompatibleName dataroomName,
                                          SecutransferUserId createdBySecutransferUser,
                                          boolean encrypted) {
        // Typed ids are unwrapped to raw UUIDs for the payload; `when` is stamped by
        // UniformPreciseTime.now() while createdAt is passed through unchanged.
        return new DataroomRenamed(UniformPreciseTime.now(), createdAt, dataroomId.getId(), dataroomName, createdBySecutransferUser.getId(), encrypted);
    }
}
