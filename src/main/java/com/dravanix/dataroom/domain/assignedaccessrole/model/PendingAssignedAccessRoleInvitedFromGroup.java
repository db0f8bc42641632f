/*
 * Immutable event recording that a pending access role was granted to an email address through a
 * user group, scoped either to a whole dataroom or to one folder inside it. The constructor is
 * private, so the two static factories are the only way to build it. Both set the event time to
 * the current moment and unwrap the typed id wrappers into raw UUIDs.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

@Value
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PendingAssignedAccessRoleInvitedFromGroup implements PendingAssignedAccessRoleEvent {
    /**
     * Because this field is assigned where it is declared, Lombok leaves it out of the
     * constructor, and each instance gets a fresh random id. Two events built from identical
     * arguments therefore still differ under the generated equality.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    /**
     * The factories set this to the moment the event object is created, while assignedOn is
     * whatever time the caller passes in.
     */
    @NonNull
    UniformPreciseTime when;

    @NonNull
    UniformPreciseTime assignedOn;

    @NonNull
    UUID pendingAssignedAccessRoleId;

    @NonNull
    UUID assignedBySecutransferUserId;

    @NonNull
    UUID forDataroomId;

    /**
     * This is null exactly when the event was built by forDataroom, which marks a dataroom-wide
     * assignment.
     */
    @Nullable
    UUID forFolderId;

    @NonNull
    FileSystemCompatibleName forDataroomName;

    /**
     * This is null under the same condition as forFolderId.
     */
    @Nullable
    FileSystemCompatibleName forFolderName;

    @NonNull
    AccessRoleName accessRoleName;

    @NonNull
    SecutransferUserEmail toEmail;

    @NonNull
    SecutransferUserGroupId derivedFromGroupId;

    public static PendingAssignedAccessRoleInvitedFromGroup forDataroom(
            final UniformPreciseTime assignedOn,
            final PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
            final SecutransferUserId assignedBySecutransferUserId,
            final DataroomId forDataroomId,
            final FileSystemCompatibleName forDataroomName,
            final AccessRoleName accessRoleName,
            final SecutransferUserEmail toEmail,
            final SecutransferUserGroupId derivedFromGroupId
    ) {
        // Folder id and folder name are passed as null, so this event applies to the whole
        // dataroom.
        return new PendingAssignedAccessRoleInvitedFromGroup(
                UniformPreciseTime.now(),
                assignedOn,
                pendingAssignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(),
                forDataroomId.getId(),
                null,
                forDataroomName,
                null,
                accessRoleName,
                toEmail,
                derivedFromGroupId
        );
    }

    public static PendingAssignedAccessRoleInvitedFromGroup forFolder(
            final UniformPreciseTime assignedOn,
            final PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
            final SecutransferUserId assignedBySecutransferUserId,
            final DataroomId forDataroomId,
            final FolderId forFolderId,
            final FileSystemCompatibleName forDataroomName,
            final FileSystemCompatibleName forFolderName,
            final AccessRoleName accessRoleName,
            final SecutransferUserEmail toEmail,
            final SecutransferUserGroupId derivedFromGroupId
    ) {
        // The arguments follow the order of the field declarations. Several neighbouring fields
        // share a type (the two times, the UUIDs), so reordering fields would swap their values
        // without a compile error.
        return new PendingAssignedAccessRoleInvitedFromGroup(
                UniformPreciseTime.now(),
                assignedOn,
                pendingAssignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(),
                forDataroomId.getId(),
                forFolderId.getId(),
                forDataroomName,
                forFolderName,
                accessRoleName,
                toEmail,
                derivedFromGroupId
        );
    }

    @Override
    public Optional<SecutransferUserGroupId> getDerivedFromGroupId() {
        // Optional.of is used rather than Optional.ofNullable because the field is non-null, so
        // this event always reports a group.
        return Optional.of(this.derivedFromGroupId);
    }
}
