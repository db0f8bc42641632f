/*
 * Records that a pending access-role invitation was sent again, as an immutable event with raw
 * UUIDs, names, role and recipient email. The two static factories are the only way to build one.
 * forDataroom leaves the folder fields null and forFolder fills them. Both stamp the event time
 * with the current moment and keep the original assignedOn.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PendingAssignedAccessRoleReinvited implements PendingAssignedAccessRoleEvent {

    @NonNull UUID eventId = UUID.randomUUID();
    /**
     * Creation time of this event, set to now by the factories, as distinct from assignedOn, the
     * time of the original assignment.
     */
    @NonNull UniformPreciseTime when;
    @NonNull UniformPreciseTime assignedOn;
    @NonNull UUID pendingAssignedAccessRoleId;
    @NonNull UUID assignedBySecutransferUserId;
    @NonNull UUID forDataroomId;
    /**
     * Null exactly when the event was built by forDataroom; forFolder sets it together with
     * forFolderName.
     */
    @Nullable UUID forFolderId;
    @NonNull FileSystemCompatibleName forDataroomName;
    @Nullable FileSystemCompatibleName forFolderName;
    @NonNull AccessRoleName accessRoleName;
    @NonNull SecutransferUserEmail toEmail;

    public static PendingAssignedAccessRoleReinvited forDataroom(
            UniformPreciseTime assignedOn,
            PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
            SecutransferUserId assignedBySecutransferUserId,
            DataroomId forDataroomId,
            FileSystemCompatibleName forDataroomName,
            AccessRoleName accessRoleName,
            SecutransferUserEmail toEmail
    ) {
        // The typed ids are unwrapped to UUIDs here; a null argument fails either on getId() or on
        // Lombok's null check for the @NonNull constructor parameters.
        return new PendingAssignedAccessRoleReinvited(
                UniformPreciseTime.now(),
                assignedOn,
                pendingAssignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(),
                forDataroomId.getId(),
                null,
                forDataroomName,
                null,
                accessRoleName,
                toEmail
        );
    }

    public static PendingAssignedAccessRoleReinvited forFolder(
            UniformPreciseTime assignedOn,
            PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
            SecutransferUserId assignedBySecutransferUserId,
            DataroomId forDataroomId,
            FolderId folderId,
            FileSystemCompatibleName forDataroomName,
            FileSystemCompatibleName forFolderName,
            AccessRoleName accessRoleName,
            SecutransferUserEmail toEmail
    ) {
        return new PendingAssignedAccessRoleReinvited(
                UniformPreciseTime.now(),
                assignedOn,
                pendingAssignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(),
                forDataroomId.getId(),
                folderId.getId(),
                forDataroomName,
                forFolderName,
                accessRoleName,
                toEmail
        );
    }

}
