/*
 * Immutable domain event recording that a public link was removed, with its own random event id,
 * time, token id, former target and acting user. Any null component makes construction throw
 * NullPointerException.
 */
package com.dravanix.dataroom.domain.access.publiclink.model;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Objects;
import java.util.UUID;

public record PublicLinkDeleted(
        UUID eventId,
        UniformPreciseTime when,
        PublicLinkTokenId publicLinkTokenId,
        ParentId target,
        UserActor deletedBy
) implements DomainEvent {

    public PublicLinkDeleted {
        Objects.requireNonNull(eventId);
        Objects.requireNonNull(when);
        Objects.requireNonNull(publicLinkTokenId);
        Objects.requireNonNull(target);
        Objects.requireNonNull(deletedBy);
    }

    @Override
    public UUID getEventId() {
        return eventId;
    }

    @Override
    public UUID getAggregateId() {
        // The aggregate id is the token's UUID, matching PublicLinkCreated, so both events of one
        // link group under the same aggregate.
        return publicLinkTokenId.id();
    }

    @Override
    public UniformPreciseTime getWhen() {
        return when;
    }
}
