/*
 * Records that an administrator assigned an access role to a user in a dataroom, as an immutable
 * value built only through now(). The factory unwraps the typed ids to raw UUIDs, stamps the
 * creation time and passes everything to the private constructor, which rejects nulls with a
 * NullPointerException.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AdditionalForDataroomAccessRoleAssignedByAdmin implements ForDataroomAccessRoleAssigned {
    @NonNull
    UUID eventId = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when;
    @NonNull UniformPreciseTime assignedOn;
    @NonNull
    UUID assignedAccessRoleId;
    @NonNull
    UUID assignedBySecutransferUserId;
    @NonNull
    UUID inDataroomId;
    @NonNull FileSystemCompatibleName inDataroomName;
    @NonNull
    AccessRoleName accessRoleName;
    @NonNull
    UUID toSecutransferUserId;
    /**
     * Primitive, so it is the only field without a null check.
     */
    boolean sendNotification;


    public static AdditionalForDataroomAccessRoleAssignedByAdmin now(
            UniformPreciseTime assignedOn,
            AssignedAccessRoleId assignedAccessRoleId,
            SecutransferUserId assignedBySecutransferUserId,
            DataroomId forDataroomId,
            FileSystemCompatibleName forDataroomName,
            AccessRoleName accessRoleName,
            SecutransferUserId toSecutransferUserId,
            boolean sendNotification) {

        // The when field is always the moment of construction, while assignedOn comes from the
        // caller, so the two can differ; a null wrapper argument fails at getId() before the
        // constructor's checks run.
        return new AdditionalForDataroomAccessRoleAssignedByAdmin(
                UniformPreciseTime.now(),
                assignedOn,
                assignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(),
                forDataroomId.getId(),
                forDataroomName,
                accessRoleName,
                toSecutransferUserId.getId(),
                sendNotification);
    }
}
