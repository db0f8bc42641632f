/*
 * Immutable event value recording the revocation of an assigned access role inside a dataroom,
 * keeping bare UUIDs taken from typed ids together with the role name. It is built only via now(),
 * which stamps the current time, and every field is null-checked by the private generated
 * constructor.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ForDataroomAssignedAccessRoleRevoked implements AssignedAccessRoleRevoked {
    /**
     * Because it has an initializer, this field is excluded from the constructor and receives a
     * new random UUID per instance, which also makes equals distinguish otherwise identical
     * events.
     */
    @NonNull UUID eventId = UUID.randomUUID();
    /**
     * Taken from UniformPreciseTime.now() at creation, unlike assignedOn, which the caller passes
     * in.
     */
    @NonNull UniformPreciseTime when;
    @NonNull UniformPreciseTime assignedOn;
    @NonNull UUID assignedAccessRoleId;
    @NonNull UUID assignedBySecutransferUserId;
    @NonNull UUID inDataroomId;
    @NonNull AccessRoleName accessRoleName;
    @NonNull UUID fromSecutransferUserId;

    /**
     * getId() on every typed id means a null id argument throws NullPointerException before
     * construction, and the dataroom id is stored under inDataroomId.
     */
    public static ForDataroomAssignedAccessRoleRevoked now(final UniformPreciseTime assignedOn, final AssignedAccessRoleId assignedAccessRoleId,
                                                           final SecutransferUserId assignedBySecutransferUserId, final DataroomId forDataroomId,
                                                           final AccessRoleName accessRoleName, final SecutransferUserId fromSecutransferUserId) {
        return new ForDataroomAssignedAccessRoleRevoked(UniformPreciseTime.now(), assignedOn, assignedAccessRoleId.getId(),
                assignedBySecutransferUserId.getId(), forDataroomId.getId(), accessRoleName, fromSecutransferUserId.getId());
    }
}
