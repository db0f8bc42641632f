/*
 * Domain event type whose aggregate id defaults to the event's own id.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.DomainEvent;

import java.util.UUID;

public interface FileActivitiesEvent extends DomainEvent {
    default UUID getAggregateId() {
        return getEventId();
    }
}
