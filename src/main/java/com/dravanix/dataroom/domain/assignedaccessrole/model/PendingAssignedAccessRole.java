/*
 * Models an invitation that grants an access role on a dataroom or folder to an email address,
 * possibly derived from a user group. It is built only through the two factories, since the
 * all-args constructor is private. Accepting, reinviting and revoking do not change the object.
 * They return domain events that carry its id, its original assignedOn and its inviter. The
 * context checks let callers match an invitation against a parent, an email and optionally a role
 * name.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.PackagePrivate;

import org.jspecify.annotations.Nullable;

/**
 * This is the {@code aggregate} root for pending assigned access roles.
 * <p>
 * Accepting the invitation turns it into an {@link AccessRoleAssigned}.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PendingAssignedAccessRole {
    /**
     * Used as the folder name when acceptInvitation receives no folder name for a folder
     * invitation.
     */
    @PackagePrivate
    static final String DEFAULT_UNKNOWN_FOLDER_NAME = "(Unknown Name)";

    @NonNull UniformPreciseTime assignedOn;
    @NonNull PendingAssignedAccessRoleId id;
    @NonNull SecutransferUserId assignedBySecutransferUserId;

    /**
     * Either a dataroom or a folder; getForFolder, acceptInvitation and isForFolder branch on
     * isFolder().
     */
    @NonNull ParentId forParentId;
    @NonNull AccessRoleName accessRoleName;
    @NonNull SecutransferUserEmail toEmail;
    /**
     * Null marks a direct invitation; a non-null value makes isGroupDerived true and changes which
     * event acceptInvitation builds.
     */
    @Nullable SecutransferUserGroupId derivedFromGroupId;

    /**
     * Creates a direct invitation, so derivedFromGroupId is null.
     */
    public static PendingAssignedAccessRole forParent(UniformPreciseTime assignedOn,
                                                      PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
                                                      SecutransferUserId assignedBySecutransferUserId,
                                                      ParentId parentId,
                                                      AccessRoleName accessRoleName,
                                                      SecutransferUserEmail toEmail) {
        return new PendingAssignedAccessRole(assignedOn, pendingAssignedAccessRoleId, assignedBySecutransferUserId,
                parentId, accessRoleName, toEmail, null);
    }

    /**
     * Creates a group-derived invitation; the group id must be non-null for it to count as
     * group-derived.
     */
    public static PendingAssignedAccessRole forParentAndGroup(UniformPreciseTime assignedOn,
                                                                       PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
                                                                       SecutransferUserId assignedBySecutransferUserId,
                                                                       ParentId parentId,
                                                                       AccessRoleName accessRoleName,
                                                                       SecutransferUserEmail toEmail,
                                                                       SecutransferUserGroupId derivedFromGroupId) {
        return new PendingAssignedAccessRole(assignedOn, pendingAssignedAccessRoleId, assignedBySecutransferUserId,
                parentId, accessRoleName, toEmail, derivedFromGroupId);
    }

    /**
     * Picks one of four assigned-role events from two facts: whether the parent is a folder, and
     * whether the invitation is group-derived. Each gets a fresh AssignedAccessRoleId and is
     * paired with an accepted event for this invitation.
     */
    Tuple2<AccessRoleAssigned, PendingAssignedAccessRoleInvitationAccepted> acceptInvitation(
            SecutransferUserId secutransferUserId,
            FileSystemCompatibleName forDataroomName,
            Optional<FileSystemCompatibleName> forFolderName
    ) {
        AccessRoleAssigned accessRoleAssigned;
        if (forParentId.isFolder()) {
            // The fallback name is built only to be unwrapped with Result.getSuccess, so the
            // constant must remain a valid FileSystemCompatibleName.
            var folderName = forFolderName.orElse(Result.getSuccess(FileSystemCompatibleName.from(DEFAULT_UNKNOWN_FOLDER_NAME)));
            accessRoleAssigned = derivedFromGroupId != null ?
                    AdditionalForFolderAccessRoleAssignedFromGroup.now(assignedOn,
                            AssignedAccessRoleId.newId(), assignedBySecutransferUserId, forParentId.getFolder(),
                            forParentId.getInDataroomId(), folderName,
                            forDataroomName, accessRoleName, secutransferUserId,
                            derivedFromGroupId)
                    : AdditionalForFolderAccessRoleAssigned.now(assignedOn,
                    AssignedAccessRoleId.newId(), assignedBySecutransferUserId, forParentId.getFolder(),
                    forParentId.getInDataroomId(), folderName,
                    forDataroomName, accessRoleName, secutransferUserId
            );
        } else {
            // For a dataroom, the direct case produces
            // AdditionalForDataroomAccessRoleAssignedFromPending, while the folder branch uses the
            // plain AdditionalForFolderAccessRoleAssigned.
            accessRoleAssigned = derivedFromGroupId != null
                    ? AdditionalForDataroomAccessRoleAssignedFromGroup.now(assignedOn,
                    AssignedAccessRoleId.newId(), assignedBySecutransferUserId,
                    forParentId.getDataroom(),
                    forDataroomName, accessRoleName, secutransferUserId,
                    derivedFromGroupId)
                    : AdditionalForDataroomAccessRoleAssignedFromPending.now(assignedOn,
                    AssignedAccessRoleId.newId(), assignedBySecutransferUserId,
                    forParentId.getDataroom(),
                    forDataroomName, accessRoleName, secutransferUserId
            );
        }

        // The accepted event reuses the invitation id and its original assignedOn instead of the
        // acceptance time.
        return Tuple.of(accessRoleAssigned, PendingAssignedAccessRoleInvitationAccepted.now(assignedOn,
                id, assignedBySecutransferUserId, forParentId.getInDataroomId(), forDataroomName, accessRoleName,
                toEmail));
    }

    public DataroomId getForDataroom() {
        return forParentId.getInDataroomId();
    }

    public Optional<FolderId> getForFolder() {
        if (forParentId.isFolder()) {
            return Optional.of(forParentId.getFolder());
        }
        return Optional.empty();
    }

    /**
     * Three-argument form: matches only if the role name is equal as well. The two-argument
     * overload below ignores the role.
     */
    boolean isAssignedForContext(ParentId forParentId, SecutransferUserEmail toEmail, AccessRoleName accessRoleName) {
        // Also checks that the role name is the same.
        return this.forParentId.equals(forParentId) && this.toEmail.equals(toEmail) && this.accessRoleName.equals(accessRoleName);
    }

    boolean isAssignedForContext(ParentId forParentId, SecutransferUserEmail toEmail) {
        return this.forParentId.equals(forParentId) && this.toEmail.equals(toEmail);
    }

    public boolean isGroupDerived() {
        return derivedFromGroupId != null;
    }

    /**
     * Group-derived invitations never match, even when parent, email and role are equal.
     */
    boolean isDirectlyAssignedForContext(ParentId forParentId, SecutransferUserEmail toEmail, AccessRoleName accessRoleName) {
        return !isGroupDerived() && isAssignedForContext(forParentId, toEmail, accessRoleName);
    }

    boolean isDirectlyAssignedForSameContext(ParentId forParentId, SecutransferUserEmail toEmail) {
        return !isGroupDerived() && isAssignedForContext(forParentId, toEmail);
    }

    /**
     * Returns false for any dataroom-level invitation, whatever folderId is passed.
     */
    public boolean isForFolder(FolderId folderId) {
        return forParentId.isFolder() && folderId.equals(forParentId.getFolder());
    }

    /**
     * The target folder, folder name and role come from the arguments and not from the stored
     * fields. Only the id, assignedOn, inviter, dataroom and email are taken from this invitation.
     */
    public PendingAssignedAccessRoleReinvited reinviteToFolder(FileSystemCompatibleName forDataroomName, FolderId folderId, FileSystemCompatibleName potentialFolderName, AccessRoleName accessRoleName) {
        return PendingAssignedAccessRoleReinvited.forFolder(assignedOn, id, assignedBySecutransferUserId,
                forParentId.getInDataroomId(), folderId, forDataroomName, potentialFolderName, accessRoleName,
                toEmail
        );
    }

    public PendingAssignedAccessRoleReinvited reinviteToDataroom(FileSystemCompatibleName forDataroomName, AccessRoleName accessRoleName) {
        return PendingAssignedAccessRoleReinvited.forDataroom(assignedOn, id, assignedBySecutransferUserId,
                forParentId.getInDataroomId(),
                forDataroomName, accessRoleName,
                toEmail
        );
    }

    /**
     * The revoked event carries no folder id; it identifies the invitation by id and dataroom.
     */
    public PendingAssignedAccessRoleRevoked revoke() {
        return PendingAssignedAccessRoleRevoked.now(assignedOn,
                id, assignedBySecutransferUserId, forParentId.getInDataroomId(),
                accessRoleName, toEmail
        );
    }
}
