/*
 * Immutable domain event recording that a public link was created, with its own random event id,
 * time, token id, linked parent and acting user. Any null component makes construction throw
 * NullPointerException.
 */
package com.dravanix.dataroom.domain.access.publiclink.model;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Objects;
import java.util.UUID;

public record PublicLinkCreated(
        UUID eventId,
        UniformPreciseTime when,
        PublicLinkTokenId publicLinkTokenId,
        ParentId target,
        UserActor createdBy
) implements DomainEvent {

    public PublicLinkCreated {
        Objects.requireNonNull(eventId);
        Objects.requireNonNull(when);
        Objects.requireNonNull(publicLinkTokenId);
        Objects.requireNonNull(target);
        Objects.requireNonNull(createdBy);
    }

    @Override
    public UUID getEventId() {
        return eventId;
    }

    @Override
    public UUID getAggregateId() {
        // The aggregate id is the token's UUID, not the target parent's, so created and deleted
        // events for one link share an aggregate.
        return publicLinkTokenId.id();
    }

    @Override
    public UniformPreciseTime getWhen() {
        return when;
    }
}
