/*
 * Records an additional role assignment covering a whole dataroom as an immutable event. It can
 * only be built through now, which unwraps the typed ids into raw UUIDs.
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
public class AdditionalForDataroomAccessRoleAssigned
    implements ForDataroomAccessRoleAssigned
{

    @NonNull
    UUID eventId = UUID.randomUUID();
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

    public static AdditionalForDataroomAccessRoleAssigned now(UniformPreciseTime assignedOn,
                                                              AssignedAccessRoleId assignedAccessRoleId,
                                                              SecutransferUserId assignedBySecutransferUserId,
                                                              DataroomId forDataroomId,
                                                              FileSystemCompatibleName forDataroomName,
                                                              AccessRoleName accessRoleName,
                                                              SecutransferUserId toSecutransferUserId) {
        return new AdditionalForDataroomAccessRoleAssigned(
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
