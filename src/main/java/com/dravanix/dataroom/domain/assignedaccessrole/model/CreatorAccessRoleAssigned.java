/*
 * Records that a dataroom's creator was given an access role on that dataroom. It carries plain
 * UUIDs for the role assignment, the dataroom and the user, plus the dataroom's name. The static
 * factory unwraps the typed ids, and the assigner it reports is always the recipient.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
@EqualsAndHashCode
@ToString
public final class CreatorAccessRoleAssigned implements ForDataroomAccessRoleAssigned {
    @NonNull
    private final UUID eventId = UUID.randomUUID();
    @NonNull
    private final UniformPreciseTime when;
    @NonNull
    private final UniformPreciseTime assignedOn;
    @NonNull
    private final UUID assignedAccessRoleId;
    @NonNull
    private final UUID inDataroomId;
    @NonNull
    private final FileSystemCompatibleName inDataroomName;
    @NonNull
    private final AccessRoleName accessRoleName;
    @NonNull
    private final UUID toSecutransferUserId;

    /**
     * Sets when to the current moment, which is kept separate from assignedOn, the caller-supplied
     * time of the assignment itself. A null id argument fails with NullPointerException at its
     * getId call, before the constructor's own null checks run.
     */
    public static CreatorAccessRoleAssigned now(
            UniformPreciseTime assignedOn,
            AssignedAccessRoleId assignedAccessRoleId,
            DataroomId forDataroomId,
            FileSystemCompatibleName forDataroomName,
            AccessRoleName accessRoleName,
            SecutransferUserId toSecutransferUserId
    ) {
        // Arguments must follow field declaration order, because the generated constructor takes
        // the uninitialised final fields in the order they are declared. Swapping the two
        // UniformPreciseTime values, or any two UUIDs, would still compile but would store them in
        // the wrong fields.
        return new CreatorAccessRoleAssigned(
                UniformPreciseTime.now(),
                assignedOn,
                assignedAccessRoleId.getId(),
                forDataroomId.getId(),
                forDataroomName,
                accessRoleName,
                toSecutransferUserId.getId()
        );
    }

    // The creator assigns the role to themselves.
    @Override
    public UUID getAssignedBySecutransferUserId() {
        return toSecutransferUserId;
    }
}
