/*
 * Records, as an immutable event, that a dataroom was deleted, keeping its name and the user
 * stored in createdBySecutransferUser. now stamps the current time, unwraps the id wrappers to
 * UUIDs and passes them to the private constructor, which null-checks each value. A null wrapper
 * fails earlier, at its getId call.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class DataroomDeleted implements DataroomEvent {
    @NonNull
    UUID eventId;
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

    private DataroomDeleted(@NonNull UniformPreciseTime when,
                            @NonNull UniformPreciseTime createdAt,
                            @NonNull UUID dataroomId,
                            @NonNull FileSystemCompatibleName dataroomName,
                            @NonNull UUID createdBySecutransferUser) {
        // A new random event id per instance keeps otherwise identical deletion events distinct
        // under equals and hashCode.
        this.eventId = UUID.randomUUID();
        this.when = when;
        this.createdAt = createdAt;
        this.dataroomId = dataroomId;
        this.dataroomName = dataroomName;
        this.createdBySecutransferUser = createdBySecutransferUser;
    }

    public static DataroomDeleted now(UniformPreciseTime createdAt,
                                      DataroomId dataroomId,
                                      FileSystemCompatibleName dataroomName,
                                      SecutransferUserId createdBySecutransferUserId) {
        return new DataroomDeleted(
                UniformPreciseTime.now(),
                createdAt,
                dataroomId.getId(),
                dataroomName,
                createdBySecutransferUserId.getId());
    }
}
