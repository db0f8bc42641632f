/*
 * Sealed parent of the three group role events, so a switch over them can be exhaustive. Each
 * event supplies its id through the Lombok getter and inherits the aggregate id lookup below.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.model.events;

import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoleId;
import com.dravanix.domain.commons.model.DomainEvent;

import java.util.UUID;

public sealed interface GroupAssignedAccessRoleEvent extends DomainEvent permits
        AccessRoleAssignedToGroup, AccessRoleForGroupChanged, AccessRoleForGroupRevoked {

    GroupAssignedAccessRoleId getGroupAssignedAccessRoleId();

    /**
     * Unwraps the assignment id, so all three events for one assignment report the same aggregate
     * id.
     */
    default UUID getAggregateId() {
        return getGroupAssignedAccessRoleId().getId();
    }
}
