/*
 * Records an access role assignment in a dataroom that a user received through a group, as an
 * immutable value built only through now(). It mirrors the admin-assigned event but has no
 * notification flag and keeps the group id in its typed wrapper. The other ids are unwrapped to
 * UUIDs, the creation time is stamped, and the private constructor rejects nulls.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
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
public class AdditionalForDataroomAccessRoleAssignedFromGroup implements ForDataroomAccessRoleAssigned {
    /**
     * Set by its initializer, so it is excluded from the constructor; each instance gets a fresh
     * random id, which keeps otherwise identical events unequal.
     */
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
    /**
     * Stored wrapped, unlike the other ids, which are kept as UUIDs; the Optional getter relies on
     * it being non-null.
     */
    @NonNull
    SecutransferUserGroupId derivedFromGroupId;

    public static AdditionalForDataroomAccessRoleAssignedFromGroup now(
            UniformPreciseTime assignedOn,
            AssignedAccessRoleId assignedAccessRoleId,
            SecutransferUserId assignedBySecutransferUserId,
            DataroomId forDataroomId,
            FileSystemCompatibleName forDataroomName,
            AccessRoleName accessRoleName,
            SecutransferUserId toSecutransferUserId,
            SecutransferUserGroupId derivedFromGroupId) {
        // The when field is taken at this call, independently of the assignedOn the caller
        // supplies.
        return new AdditionalForDataroomAccessRoleAssignedFromGroup(
                UniformPreciseTime.now(),
                assignedOn,
                assignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(),
                forDataroomId.getId(),
                forDataroomName,
                accessRoleName,
                toSecutransferUserId.getId(),
                derivedFromGroupId);
    }

    /**
     * Declaring this getter stops Lombok from generating a plain one; Optional.of never yields an
     * empty result here because the constructor already rejected a null group id.
     */
    @Override
    public Optional<SecutransferUserGroupId> getDerivedFromGroupId() {
        return Optional.of(derivedFromGroupId);
    }
}
