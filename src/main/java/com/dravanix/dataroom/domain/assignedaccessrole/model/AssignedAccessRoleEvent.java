/*
 * Base for assigned access role events. Implementations supply only the raw UUID, and the defaults
 * derive both the typed AssignedAccessRoleId and the DomainEvent aggregate id from it, so the two
 * always agree.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.DomainEvent;

import java.util.UUID;

public interface AssignedAccessRoleEvent extends DomainEvent {
    default
    AssignedAccessRoleId assignedAccessRoleId() {
        return AssignedAccessRoleId.from(getAssignedAccessRoleId());
    }

    UUID getAssignedAccessRoleId();

    default UUID getAggregateId() {
        return getAssignedAccessRoleId();
    }
}
