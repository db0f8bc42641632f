/*
 * Immutable record of an access role assigned to a user in a dataroom, created only via the static
 * now factory, which converts typed ids to UUIDs and timestamps the event.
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
public final class AdditionalForE2eeDataroomAccessRoleAssigned implements ForDataroomAccessRoleAssigned {

    /**
     * As an initialised final field, this is left out of Lombok's generated constructor, so each
     * event gets its own random id, and two events built from the same data are not equal.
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

    public static AdditionalForE2eeDataroomAccessRoleAssigned now(
        final UniformPreciseTime assignedOn,
        final AssignedAccessRoleId assignedAccessRoleId,
        final SecutransferUserId assignedBySecutransferUserId,
        final DataroomId forDataroomId,
        final FileSystemCompatibleName forDataroomName,
        final AccessRoleName accessRoleName,
        final SecutransferUserId toSecutransferUserId) {
        // A null id wrapper fails with NullPointerException at getId, and a null name, role name
        // or time is rejected by Lombok's NonNull checks; arguments follow field order, with when
        // set to the current time rather than to assignedOn.
        return new AdditionalForE2eeDataroomAccessRoleAssigned(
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
