/*
 * Immutable domain event recording that pending access descriptors were stored for an aggregate,
 * with the owning user's email and the set of releasing user UUIDs. Callers normally build it
 * through now, which stamps a fresh random event id and the current time.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model.events;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public record RemotePendingAccessDescriptorsStored(
        UUID eventId,
        UniformPreciseTime when,
        UUID aggregateId,
        String owningUserEmail,
        Set<UUID> releasingUserUuids
) implements DomainEvent {
    /**
     * The compact constructor rejects any null component with a NullPointerException, but it
     * accepts an empty set; the set reference is stored exactly as passed.
     */
    public RemotePendingAccessDescriptorsStored {
        Objects.requireNonNull(eventId, "eventId cannot be null");
        Objects.requireNonNull(when, "when cannot be null");
        Objects.requireNonNull(aggregateId, "aggregateId cannot be null");
        Objects.requireNonNull(owningUserEmail, "owningUserEmail cannot be null");
        Objects.requireNonNull(releasingUserUuids, "releasingUserUuids cannot be null");
    }

    public static RemotePendingAccessDescriptorsStored now(UUID aggregateId, String owningUserEmail, Set<UUID> releasingUserUuids) {
        return new RemotePendingAccessDescriptorsStored(
                UUID.randomUUID(),
                UniformPreciseTime.now(),
                aggregateId,
                owningUserEmail,
                releasingUserUuids
        );
    }

    /**
     * These getter-style methods return the same values as the record accessors eventId,
     * aggregateId and when.
     */
    public UUID getEventId() {
        return eventId;
    }

    public UUID getAggregateId() {
        return aggregateId;
    }

    public UniformPreciseTime getWhen() {
        return when;
    }
}
