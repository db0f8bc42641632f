/*
 * Published when the members of a user group have changed; the aggregate is the group.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

/**
 * Only now creates it, with a random event id and the current time; it names the group but not
 * which users joined or left.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserGroupMembershipChanged implements DomainEvent {

    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    /**
     * No getter is generated, so getAggregateId() is the only method that returns the group's
     * UUID.
     */
    @Getter(AccessLevel.NONE)
    @NonNull SecutransferUserGroupId groupId;

    public static SecutransferUserGroupMembershipChanged now(SecutransferUserGroupId groupId) {
        return new SecutransferUserGroupMembershipChanged(UUID.randomUUID(), UniformPreciseTime.now(), groupId);
    }

    @Override
    public UUID getAggregateId() {
        return groupId.getId();
    }
}
