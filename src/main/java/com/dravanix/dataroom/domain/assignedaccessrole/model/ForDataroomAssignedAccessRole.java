/*
 * Models a user's access role assigned at the level of a whole dataroom, built only through the
 * static factories, which return an Either holding either an error or the new instance. The
 * factories check that the licensed actions belong to the user receiving the role before the
 * private constructor runs. Changing or revoking does not modify the instance; each returns an
 * event built from its fields. relationOfTargetToRole tells whether a parent node is the role's
 * dataroom, something inside it, or unrelated.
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

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@ToString
@Getter
@EqualsAndHashCode
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class ForDataroomAssignedAccessRole implements AssignedAccessRole {

    @NonNull
    UniformPreciseTime assignedOn;

    @NonNull
    AssignedAccessRoleId id;

    @NonNull
    SecutransferUserId assignedBySecutransferUser;

    @NonNull
    DataroomId forDataroom;

    @NonNull
    DataroomId inDataroom;

    @NonNull
    AccessRole accessRole;

    /**
     * Left out of equals, hashCode and toString, so two assignments that differ only in licensed
     * actions compare equal.
     */
    @NonNull
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    LicensedActionsForUser licensedActionsForUser;

    @NonNull
    SecutransferUserId toSecutransferUser;

    /**
     * The only field that may be null; getDerivedFromGroupId wraps it in an Optional.
     */
    SecutransferUserGroupId derivedFromGroupId;

    public static Either<AssignedAccessRoleError, ForDataroomAssignedAccessRole> from(UniformPreciseTime assignedOn, AssignedAccessRoleId id, SecutransferUserId assignedBySecutransferUser, DataroomId forDataroom, AccessRole accessRole, LicensedActionsForUser licensedActionsForUser, SecutransferUserId toSecutransferUser) {
        // Delegates with a null group id, so the result has no derived group.
        return from(assignedOn, id, assignedBySecutransferUser, forDataroom, accessRole, licensedActionsForUser, toSecutransferUser, null);
    }

    public static Either<AssignedAccessRoleError, ForDataroomAssignedAccessRole> from(UniformPreciseTime assignedOn, AssignedAccessRoleId id, SecutransferUserId assignedBySecutransferUser, DataroomId forDataroom, AccessRole accessRole, LicensedActionsForUser licensedActionsForUser, SecutransferUserId toSecutransferUser, SecutransferUserGroupId derivedFromGroupId) {
        // If licensedActionsForUser is null, this call throws before Lombok's constructor null
        // checks run; every other null reaches the constructor and fails there.
        if (!licensedActionsForUser.isLicensedActionsForUser(toSecutransferUser)) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.LICENSED_ACTIONS_ADDRESS_ANOTHER_USER));
        }
        // forDataroom is passed for both the forDataroom and inDataroom slots, so the two fields
        // always hold the same id.
        return Result.success(new ForDataroomAssignedAccessRole(assignedOn, id, assignedBySecutransferUser, forDataroom, forDataroom, accessRole, licensedActionsForUser, toSecutransferUser, derivedFromGroupId));
    }

    @Override
    public Optional<SecutransferUserGroupId> getDerivedFromGroupId() {
        return Optional.ofNullable(derivedFromGroupId);
    }

    public boolean isDuplicateOf(AssignedAccessRole anotherAssignedAccessRole) {
        // Ignores id, timestamps, assigner and licensed actions, and compares roles by name only;
        // Objects.equals treats two null group ids as equal.
        return anotherAssignedAccessRole instanceof ForDataroomAssignedAccessRole other
            && forDataroom.equals(other.forDataroom)
            && inDataroom.equals(other.inDataroom)
            && toSecutransferUser.equals(other.toSecutransferUser)
            && accessRole.getName().equals(other.accessRole.getName())
            && Objects.equals(derivedFromGroupId, other.derivedFromGroupId);
    }

    @Override
    public AssignedAccessRoleEvent change(AccessRoleName name, SecutransferUserId assignedBySecutransferUser) {
        // Uses the current time and the caller's assigner, but keeps this role's id, dataroom and
        // user.
        return ForDataroomAssignedAccessRoleChanged.now(UniformPreciseTime.now(), id, assignedBySecutransferUser, forDataroom, name, toSecutransferUser);
    }

    @Override
    public Optional<AccessRoleAssigned> copyForFolder(FolderId newFolderId) {
        // A dataroom-level role never yields a folder copy.
        return Optional.empty();
    }

    @Override
    public ForDataroomAssignedAccessRoleRevoked revoke() {
        // Unlike change, this reuses the original assignedOn and assigner instead of the current
        // time.
        return ForDataroomAssignedAccessRoleRevoked.now(assignedOn, id, assignedBySecutransferUser, forDataroom, accessRole.getName(), toSecutransferUser);
    }

    @Override
    public NodeRelation relationOfTargetToRole(ParentId parentId) {
        // The switch has no default, so it compiles only because these three cases cover every
        // ParentId.
        return switch (parentId) {
            case DataroomParentId dataroomParentId ->
                (dataroomParentId.getDataroom().equals(forDataroom))
                    ? NodeRelation.SAME_NODE
                    : NodeRelation.UNRELATED;
            // Any folder whose dataroom is forDataroom counts as a descendant, at any depth; a
            // folder in dataroom A under a role for A gives DESCENDANT, and under a role for B
            // gives UNRELATED.
            case FolderParentId folderParentId ->
                (folderParentId.getInDataroomId().equals(forDataroom))
                    ? NodeRelation.DESCENDANT
                    : NodeRelation.UNRELATED;
            case OrphanedParentId ignored -> NodeRelation.UNRELATED;
        };
    }
}
