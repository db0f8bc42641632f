/*
 * Records, as an immutable event, that one user granted another access to a dataroom. The
 * package-private now factory is the only way in. It stamps the event with the current time and
 * keeps the caller's createdAt. It unwraps the DataroomId and SecutransferUserId wrappers to raw
 * UUIDs before the private constructor null-checks every value.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class DataroomAccessGranted implements DataroomEvent {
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
    UUID userWhoGrantedAccess;
    @NonNull
    UUID userWhoGotAccess;

    private DataroomAccessGranted(
            @NonNull UniformPreciseTime when,
            @NonNull UniformPreciseTime createdAt,
            @NonNull UUID dataroomId,
            @NonNull FileSystemCompatibleName dataroomName,
            @NonNull UUID userWhoGrantedAccess,
            @NonNull UUID userWhoGotAccess) {
        // A fresh random id per instance means two events built from identical arguments still
        // differ under the Lombok-generated equals and hashCode.
        this.eventId = UUID.randomUUID();
        this.when = when;
        this.createdAt = createdAt;
        this.dataroomId = dataroomId;
        this.dataroomName = dataroomName;
        this.userWhoGrantedAccess = userWhoGrantedAccess;
        this.userWhoGotAccess = userWhoGotAccess;
    }

    static DataroomAccessGranted now(
            UniformPreciseTime createdAt,
            DataroomId dataroomId,
            FileSystemCompatibleName dataroomName,
            SecutransferUserId userWhoGrantedAccess,
            SecutransferUserId userWhoGotAccess) {
        return new DataroomAccessGranted(
                UniformPreciseTime.now(),
                createdAt,
                dataroomId.getId(),
                dataroomName,
                userWhoGrantedAccess.getId(),
                userWhoGotAccess.getId());
    }
}
