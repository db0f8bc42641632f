/*
 * Marks authentication domain events, using each event's own id as its aggregate id.
 */
package com.dravanix.trust_networks.domain.authentication.model;

import com.dravanix.domain.commons.model.DomainEvent;

import java.util.UUID;

public interface AuthenticationEvent extends DomainEvent {
    UUID getEventId();

    default UUID getAggregateId() {
        return getEventId();
    }
}
