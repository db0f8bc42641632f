/*
 * Immutable record of an access role assigned to a user in a dataroom, built only through the
 * static now factory, which unwraps typed ids into raw UUIDs and stamps the creation time.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static java.util.UUID.randomUUID;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Getter
@ToString
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public final class AdditionalForDataroomAccessRoleAssignedFromPending implements ForDataroomAccessRoleAssigned {

    /**
     * Lombok's all-args constructor skips this initialised final field, so every instance draws a
     * fresh random id; because equals and hashCode include it, two events built from identical
     * arguments are never equal.
     */
    @NonNull
    UUID eventId = randomUUID();

    @NonNull
    UniformPreciseTime when;
    @NonNull
    UniformPreciseTime assignedOn;
    @NonNull
    UUID assignedAccessRoleId;
    @NonNull
    UUID assignedBySecutransferUserId;
    @NonNull
    UUID inDataroomId;
    @NonNull
    FileSystemCompatibleName inDataroomName;
    @NonNull
    AccessRoleName accessRoleName;
    @NonNull
    UUID toSecutransferUserId;

    public static AdditionalForDataroomAccessRoleAssignedFromPending now(
        final UniformPreciseTime assignedOn,
        final AssignedAccessRoleId assignedAccessRoleId,
        final SecutransferUserId assignedBySecutransferUserId,
        final DataroomId forDataroomId,
        final FileSystemCompatibleName forDataroomName,
        final AccessRoleName accessRoleName,
        final SecutransferUserId toSecutransferUserId) {
        // The private constructor takes its arguments in field order, and four of them are plain
        // UUIDs, so swapping two still compiles; when records the moment of construction, separate
        // from the caller's assignedOn.
        return new AdditionalForDataroomAccessRoleAssignedFromPending(
            UniformPreciseTime.now(),
            assignedOn,
            assignedAccessRoleId.getId(),
            assignedBySecutransferUserId.getId(),
            forDataroomId.getId(),
            forDataroomName,
            accessRoleName,
            toSecutransferUserId.getId()
        );
    }

}
