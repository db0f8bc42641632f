/*
 * Base for dataroom domain events: implementers supply the dataroom UUID, which also serves as
 * aggregate id and typed DataroomId.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.DomainEvent;

import java.util.UUID;

public interface DataroomEvent extends DomainEvent {

    default DataroomId dataroomId() {
        return DataroomId.from(getDataroomId());
    }

    UUID getDataroomId();

    default UUID getAggregateId() {
        return getDataroomId();
    }

}
