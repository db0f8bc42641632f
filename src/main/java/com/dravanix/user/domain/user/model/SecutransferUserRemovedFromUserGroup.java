/*
 * Published when a user has left a user group (UserAdministrationService).
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Its constructor is public, so the caller supplies event id and time; Lombok checks all four
 * fields for null.
 */
@Value
@AllArgsConstructor
public class SecutransferUserRemovedFromUserGroup implements DomainEvent {

    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    @NonNull SecutransferUserId userId;
    @NonNull SecutransferUserGroupId groupId;

    /**
     * Keyed by the user who left, matching SecutransferUserAddedToUserGroup.
     */
    @Override
    public UUID getAggregateId() {
        return userId.getId();
    }
}
