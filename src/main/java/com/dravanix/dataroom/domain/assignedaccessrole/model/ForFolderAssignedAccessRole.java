/*
 * Models one user's access role on a single folder and its subfolders, and validates it. The
 * static `from` methods are the only way to build it: they check that the licensed actions belong
 * to the receiving user and return either an error or the role. The role never changes itself.
 * `change`, `revoke` and `copyForFolder` only build events from its fields.
 * `relationOfTargetToRole` places a parent id relative to the folder, using the assigned folder
 * and its stored subfolder set.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.parentid.DataroomParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.FolderParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.OrphanedParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ForFolderAssignedAccessRole implements AssignedAccessRole {
    @NonNull UniformPreciseTime assignedOn;
    @NonNull
    AssignedAccessRoleId id;
    @NonNull
    SecutransferUserId assignedBySecutransferUser;
    @NonNull
    FolderId forFolder;
    @NonNull DataroomId inDataroom;
    @NonNull
    AccessRole accessRole;
    /**
     * Leaving this out of equals, hashCode and toString means two roles differing only in licensed
     * actions compare equal.
     */
    @NonNull
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    LicensedActionsForUser licensedActionsForUser;
    @NonNull
    SecutransferUserId toSecutransferUser;
    /**
     * `relationOfFolder` looks up this set to report DESCENDANT, so only folders listed here count
     * as below `forFolder`.
     */
    @NonNull
    Set<FolderId> subFolders;
    /**
     * This field is nullable, unlike the others; null marks a role assigned directly rather than
     * through a group.
     */
    SecutransferUserGroupId derivedFromGroupId;

    public static Either<AssignedAccessRoleError, ForFolderAssignedAccessRole> from(
            UniformPreciseTime assignedOn, AssignedAccessRoleId id, SecutransferUserId assignedBySecutransferUser,
            FolderId forFolder, DataroomId inDataroom, AccessRole accessRole, LicensedActionsForUser licensedActionsForUser,
            SecutransferUserId toSecutransferUser, Set<FolderId> subFolders
    ) {
        // Passes a null group id, so roles built here are direct assignments.
        return from(assignedOn, id, assignedBySecutransferUser, forFolder, inDataroom, accessRole,
                licensedActionsForUser, toSecutransferUser, subFolders, null);
    }

    public static Either<AssignedAccessRoleError, ForFolderAssignedAccessRole> from(
            UniformPreciseTime assignedOn, AssignedAccessRoleId id, SecutransferUserId assignedBySecutransferUser,
            FolderId forFolder, DataroomId inDataroom, AccessRole accessRole, LicensedActionsForUser licensedActionsForUser,
            SecutransferUserId toSecutransferUser, Set<FolderId> subFolders, SecutransferUserGroupId derivedFromGroupId
    ) {
        // A failed check returns a Left with LICENSED_ACTIONS_ADDRESS_ANOTHER_USER and builds no
        // instance.
        if (!licensedActionsForUser.isLicensedActionsForUser(toSecutransferUser)) {
            return Result.fail(AssignedAccessRoleDomainError.from(
                    AssignedAccessRoleDomainErrorCode.LICENSED_ACTIONS_ADDRESS_ANOTHER_USER
            ));
        }

        return Result.success(new ForFolderAssignedAccessRole(
                assignedOn, id, assignedBySecutransferUser, forFolder, inDataroom, accessRole, licensedActionsForUser,
                toSecutransferUser, subFolders, derivedFromGroupId
        ));
    }

    @Override
    public Optional<SecutransferUserGroupId> getDerivedFromGroupId() {
        return Optional.ofNullable(derivedFromGroupId);
    }

    /* Duplicate when forFolder, inDataroom, toSecutransferUser, access role name and derivedFromGroupId match */
    public boolean isDuplicateOf(AssignedAccessRole o) {
        // The role is compared by name only, and id, assignedOn, assigner and subFolders are
        // ignored. Objects.equals makes two direct roles, both with a null group, match.
        return o instanceof ForFolderAssignedAccessRole that
                && (this.forFolder.equals(that.forFolder)
                && this.inDataroom.equals(that.inDataroom)
                && this.toSecutransferUser.equals(that.toSecutransferUser)
                && this.accessRole.getName().equals(that.accessRole.getName()))
                && Objects.equals(this.derivedFromGroupId, that.derivedFromGroupId);
    }

    @Override
    public AssignedAccessRoleEvent change(AccessRoleName accessRoleName, SecutransferUserId assignedBySecutransferUser) {
        // This returns an event stamped with the current time and leaves this role unchanged.
        return ForFolderAssignedAccessRoleChanged.now(
                UniformPreciseTime.now(),
                this.id,
                assignedBySecutransferUser,
                this.forFolder,
                this.inDataroom,
                accessRoleName,
                this.toSecutransferUser
        );
    }

    @Override
    public Optional<AccessRoleAssigned> copyForFolder(FolderId newFolderId) {
        // Group-derived roles are never copied to a new folder, so the result is empty for them.
        if (isGroupDerived()) {
            return Optional.empty();
        }
        // The copy keeps the original assignedOn and assigner but gets a fresh random id, so it
        // never collides with this role's id.
        return Optional.of(FolderAccessRoleAssigned.now(
                this.getAssignedOn(),
                AssignedAccessRoleId.from(UUID.randomUUID()),
                this.getAssignedBySecutransferUser(),
                newFolderId,
                this.inDataroom,
                this.getAccessRole().getName(),
                this.getToSecutransferUser()
        ));
    }

    @Override
    public ForFolderAssignedAccessRoleRevoked revoke() {
        // Unlike `change`, the revoked event reuses the original assignedOn instead of the current
        // time.
        return ForFolderAssignedAccessRoleRevoked.now(this.assignedOn, this.id,
                this.assignedBySecutransferUser, this.forFolder, this.inDataroom,
                this.accessRole.getName(), this.toSecutransferUser);
    }

    private NodeRelation relationOfFolder(FolderId folderId) {
        // The same-node check runs first, so a folder that is both `forFolder` and in `subFolders`
        // reports SAME_NODE.
        if (this.forFolder.equals(folderId)) {
            return NodeRelation.SAME_NODE;
        }
        if (this.subFolders.contains(folderId)) {
            return NodeRelation.DESCENDANT;
        }
        return NodeRelation.UNRELATED;
    }

    @Override
    public NodeRelation relationOfTargetToRole(ParentId target) {
        Objects.requireNonNull(target);
        // A pattern switch with no default compiles only when it covers every case, so these three
        // cases are all the subtypes `ParentId` permits. Dataroom and orphaned parents are always
        // UNRELATED.
        return switch (target) {
            case DataroomParentId ignored -> NodeRelation.UNRELATED;
            case OrphanedParentId ignored -> NodeRelation.UNRELATED;
            case FolderParentId folderParent -> relationOfFolder(folderParent.getFolder());
        };
    }
}
