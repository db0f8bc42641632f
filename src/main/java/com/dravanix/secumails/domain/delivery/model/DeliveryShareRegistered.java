/*
 * Domain event recording that a delivery share was registered, with the share UUID serving as the
 * aggregate id.
 */
package com.dravanix.secumails.domain.delivery.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Objects;
import java.util.UUID;

public record DeliveryShareRegistered(
        UUID eventId,
        UniformPreciseTime when,
        UUID deliveryShareUuid
) implements DomainEvent {
    /**
     * Compact constructor throws NullPointerException on any null component, so every event
     * carries all three values.
     */
    public DeliveryShareRegistered {
        Objects.requireNonNull(eventId, "eventId cannot be null");
        Objects.requireNonNull(when, "when cannot be null");
        Objects.requireNonNull(deliveryShareUuid, "deliveryShareUuid cannot be null");
    }

    /**
     * Factory that stamps a fresh random event id and the current time.
     */
    public static DeliveryShareRegistered now(UUID deliveryShareUuid) {
        return new DeliveryShareRegistered(UUID.randomUUID(), UniformPreciseTime.now(), deliveryShareUuid);
    }

    @Override
    public UUID getEventId() {
        return eventId;
    }

    @Override
    public UUID getAggregateId() {
        return deliveryShareUuid;
    }

    @Override
    public UniformPreciseTime getWhen() {
        return when;
    }
}
