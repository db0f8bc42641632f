/*
 * Records, as an immutable event, that a dataroom was created, with its name, creating user,
 * encryption flag and an optional deletion period. The public now factory stamps the current time
 * as when and unwraps the DataroomId and SecutransferUserId wrappers to UUIDs. It then hands
 * everything to the private constructor, which null-checks every reference value except the
 * deletion period.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class DataroomCreated implements DataroomEvent {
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
    /**
     * Whether the dataroom was created encrypted; as a primitive it needs no null check and is
     * always present.
     */
    boolean encrypted;
    /**
     * Stored exactly as passed, still wrapped in the Optional; the getter returns that same
     * Optional.
     */
    Optional<DeletionPeriod> deletionPeriod;

    private DataroomCreated(@NonNull UniformPreciseTime when,
                            @NonNull UniformPreciseTime createdAt,
                            @NonNull UUID dataroomId,
                            @NonNull FileSystemCompatibleName dataroomName,
                            @NonNull UUID createdBySecutransferUser,
                            boolean encrypted,
                            Optional<DeletionPeriod> deletionPeriod) {
        // Each instance gets a new random event id, so equals never matches two separately built
        // events even when all other fields agree.
        this.eventId = UUID.randomUUID();
        this.when = when;
        this.createdAt = createdAt;
        this.dataroomId = dataroomId;
        this.dataroomName = dataroomName;
        this.createdBySecutransferUser = createdBySecutransferUser;
        this.encrypted = encrypted;
        this.deletionPeriod = deletionPeriod;
    }

    public static DataroomCreated now(UniformPreciseTime createdAt,
                                      DataroomId dataroomId,
                                      FileSystemCompatibleName dataroomName,
                                      SecutransferUserId createdBySecutransferUserId,
                                      boolean encrypted,
                                      final Optional<DeletionPeriod> deletionPeriod) {
        return new DataroomCreated(
                UniformPreciseTime.now(),
                createdAt,
                dataroomId.getId(),
                dataroomName,
                createdBySecutransferUserId.getId(),
                encrypted,
                deletionPeriod);
    }

}
