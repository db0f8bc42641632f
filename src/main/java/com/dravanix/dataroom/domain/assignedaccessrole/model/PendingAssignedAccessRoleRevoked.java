/*
 * Records that a pending access role was withdrawn, shaped like the reinvite event but without
 * folder fields, and with fromEmail naming the address that loses the invitation. Lombok generates
 * getters, equality and a private constructor over the uninitialized final fields, so the static
 * now factory is the only entry point; it stamps when with the current time and unwraps the typed
 * ids to UUIDs.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
@EqualsAndHashCode
public final class PendingAssignedAccessRoleRevoked implements PendingAssignedAccessRoleEvent {

    /**
     * Left out of the generated constructor because it is initialized; each event gets its own
     * random id, which also takes part in equals.
     */
    @NonNull private final UUID eventId = UUID.randomUUID();
    @NonNull private final UniformPreciseTime when;
    @NonNull private final UniformPreciseTime assignedOn;
    @NonNull private final UUID pendingAssignedAccessRoleId;
    @NonNull private final UUID assignedBySecutransferUserId;
    @NonNull private final UUID forDataroomId;
    @NonNull private final AccessRoleName accessRoleName;
    @NonNull private final SecutransferUserEmail fromEmail;

    public static PendingAssignedAccessRoleRevoked now(
            UniformPreciseTime assignedOn,
            PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
            SecutransferUserId assignedBySecutransferUserId,
            DataroomId forDataroomId,
            AccessRoleName accessRoleName,
            SecutransferUserEmail fromEmail
    ) {
        return new PendingAssignedAccessRoleRevoked(
                UniformPreciseTime.now(),
                assignedOn,
                pendingAssignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(),
                forDataroomId.getId(),
                accessRoleName,
                fromEmail
        );
    }

}
