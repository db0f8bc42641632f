/*
 * Immutable event value recording a change to an assigned access role inside a dataroom, holding
 * plain UUIDs unwrapped from typed ids plus the role name. Callers create it only through now(),
 * which stamps the creation time, while Lombok's private all-args constructor null-checks each
 * remaining field.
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
public class ForDataroomAssignedAccessRoleChanged implements AssignedAccessRoleChanged {
    /**
     * Initialized in place, so Lombok leaves it out of the generated constructor; each instance
     * gets a fresh random id, and two events with otherwise equal data are never equal.
     */
    @NonNull UUID eventId = UUID.randomUUID();
    /**
     * Filled by now() from UniformPreciseTime.now() when the object is built, separate from the
     * caller-supplied changedOn.
     */
    @NonNull UniformPreciseTime when;
    @NonNull UniformPreciseTime changedOn;
    @NonNull UUID assignedAccessRoleId;
    @NonNull UUID assignedBySecutransferUserId;
    @NonNull UUID inDataroomId;
    @NonNull AccessRoleName accessRoleName;
    @NonNull UUID fromSecutransferUserId;

    /**
     * Each typed id is unwrapped with getId(), so a null id argument throws NullPointerException
     * right there; a null changedOn or accessRoleName fails in the constructor's null check
     * instead.
     */
    public static ForDataroomAssignedAccessRoleChanged now(final UniformPreciseTime changedOn, final AssignedAccessRoleId assignedAccessRoleId,
                                                           final SecutransferUserId assignedBySecutransferUserId, final DataroomId forDataroomId,
                                                           final AccessRoleName accessRoleName, final SecutransferUserId fromSecutransferUserId) {
        return new ForDataroomAssignedAccessRoleChanged(UniformPreciseTime.now(), changedOn,
                assignedAccessRoleId.getId(), assignedBySecutransferUserId.getId(), forDataroomId.getId(), accessRoleName, fromSecutransferUserId.getId());
    }
}
