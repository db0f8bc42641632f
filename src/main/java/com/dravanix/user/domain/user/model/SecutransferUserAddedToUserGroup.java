/*
 * Published when a user has become a member of a user group.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Built only by now from a user id and a group id, with a random event id and the current time;
 * neither id may be null.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserAddedToUserGroup implements DomainEvent {

    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    /**
     * Unlike several other user events, the ids keep their Lombok getters getUserId() and
     * getGroupId().
     */
    @NonNull SecutransferUserId userId;
    @NonNull SecutransferUserGroupId groupId;

    public static SecutransferUserAddedToUserGroup now(SecutransferUserId userId, SecutransferUserGroupId groupId) {
        return new SecutransferUserAddedToUserGroup(UUID.randomUUID(), UniformPreciseTime.now(), userId, groupId);
    }

    /**
     * The aggregate is the user who joined, not the group, unlike
     * SecutransferUserGroupMembershipChanged.
     */
    @Override
    public UUID getAggregateId() {
        return userId.getId();
    }
}
