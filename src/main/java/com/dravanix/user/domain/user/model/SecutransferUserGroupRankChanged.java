/*
 * Published when the rank of a user group has changed; the aggregate is the group
 * (UserAdministrationService).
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

@Value
@AllArgsConstructor
public class SecutransferUserGroupRankChanged implements DomainEvent {

    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    @Getter(AccessLevel.NONE)
    @NonNull SecutransferUserGroupId groupId;

    @Override
    public UUID getAggregateId() {
        return groupId.getId();
    }
}
