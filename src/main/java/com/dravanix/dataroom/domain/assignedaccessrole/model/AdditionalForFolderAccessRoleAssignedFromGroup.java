/*
 * Immutable event for a folder access role that a user received through a group. It carries the
 * same data as the direct assignment event plus the source group. Only the static factory now
 * builds it: it stamps the creation time, unwraps typed ids into raw UUIDs and keeps the group id
 * in its typed form.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AdditionalForFolderAccessRoleAssignedFromGroup implements AccessRoleForFolderAssigned {
    /**
     * Lombok excludes this initialized field from the constructor, so each event gets its own
     * random id, which also makes every instance unequal to every other.
     */
    @NonNull UUID eventId = UUID.randomUUID();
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
    /**
     * Unlike the other ids, this one stays typed. Its only accessor is the Optional override
     * below, because Lombok skips generating a getter whose name is already taken.
     */
    @NonNull SecutransferUserGroupId derivedFromGroupId;

    public static AdditionalForFolderAccessRoleAssignedFromGroup now(
            UniformPreciseTime assignedOn,
            AssignedAccessRoleId assignedAccessRoleId,
            SecutransferUserId assignedBySecutransferUserId,
            FolderId forFolderId,
            DataroomId inDataroomId,
            FileSystemCompatibleName forFolderName,
            FileSystemCompatibleName inDataroomName,
            AccessRoleName accessRoleName,
            SecutransferUserId toSecutransferUserId,
            SecutransferUserGroupId derivedFromGroupId
    ) {
        // Lombok's @NonNull checks run in this constructor, so a null name, role name or group id
        // throws NullPointerException; null id arguments have already failed at getId.
        return new AdditionalForFolderAccessRoleAssignedFromGroup(
                UniformPreciseTime.now(),
                assignedOn,
                assignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(),
                forFolderId.getId(),
                inDataroomId.getId(),
                forFolderName,
                inDataroomName,
                accessRoleName,
                toSecutransferUserId.getId(),
                derivedFromGroupId
        );
    }

    @Override
    public Optional<SecutransferUserGroupId> getDerivedFromGroupId() {
        // This is never empty, because the constructor rejects a null group id.
        return Optional.of(derivedFromGroupId);
    }
}
