/*
 * Immutable event recording that a user was given an access role on a folder in a dataroom. Lombok
 * makes every field private and final with getters. The private constructor leaves the static
 * factory now as the only way to build one; it stamps the creation time and unwraps typed ids into
 * raw UUIDs.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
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
public class AdditionalForFolderAccessRoleAssigned implements AccessRoleForFolderAssigned {
    /**
     * Because this field is initialized here, Lombok leaves it out of the constructor, so each
     * instance gets a fresh random id. Since equals covers this field, two events built from
     * identical arguments never compare equal.
     */
    @NonNull UUID eventId = UUID.randomUUID();
    /**
     * Creation time of the event, set by now; it is separate from assignedOn, which the caller
     * supplies.
     */
    @NonNull UniformPreciseTime when;
    @NonNull UniformPreciseTime assignedOn;
    @NonNull UUID assignedAccessRoleId;
    @NonNull UUID assignedBySecutransferUserId;
    @NonNull UUID forFolderId;
    @NonNull UUID inDataroomId;
    @NonNull FileSystemCompatibleName forFolderName;
    @NonNull FileSystemCompatibleName inDataroomName;
    @NonNull AccessRoleName accessRoleName;
    @NonNull UUID toSecutransferUserId;

    public static AdditionalForFolderAccessRoleAssigned now(
            UniformPreciseTime assignedOn,
            AssignedAccessRoleId assignedAccessRoleId,
            SecutransferUserId assignedBySecutransferUserId,
            FolderId forFolderId,
            DataroomId inDataroomId,
            FileSystemCompatibleName forFolderName,
            FileSystemCompatibleName inDataroomName,
            AccessRoleName accessRoleName,
            SecutransferUserId toSecutransferUserId
    ) {
        // A null id argument fails at getId before the constructor's Lombok null checks run; the
        // names are passed through unchanged.
        return new AdditionalForFolderAccessRoleAssigned(
                UniformPreciseTime.now(),
                assignedOn,
                assignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(),
                forFolderId.getId(),
                inDataroomId.getId(),
                forFolderName,
                inDataroomName,
                accessRoleName,
                toSecutransferUserId.getId()
        );
    }
}
