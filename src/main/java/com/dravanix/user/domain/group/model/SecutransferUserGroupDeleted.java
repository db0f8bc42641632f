/*
 * Published when a user group has been deleted (UserAdministrationService).
 */
package com.dravanix.user.domain.group.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor
public class SecutransferUserGroupDeleted implements DomainEvent {

    /**
     * The event has its own random eventId, which is separate from the id of the group it reports.
     */
    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    @NonNull SecutransferUserGroupId secutransferUserGroupId;

    @Override
    public UUID getAggregateId() {
        // The aggregate is the deleted group, so listeners key this event by the group's UUID and
        // not by eventId.
        return secutransferUserGroupId.getId();
    }
}
