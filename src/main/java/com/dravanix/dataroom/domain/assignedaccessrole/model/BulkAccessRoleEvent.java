/*
 * Wraps a set of individual role-assignment events into one domain event, stamped with the time it
 * was created, so that a batch travels as a single event.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
@EqualsAndHashCode
@ToString
public final class BulkAccessRoleEvent implements DomainEvent {
    /**
     * A new id is generated on every construction and is left out of the constructor. Because
     * equals includes it, two events with the same time and contents are still unequal.
     */
    @NonNull
    private final UUID eventId = UUID.randomUUID();
    @NonNull
    private final UniformPreciseTime when;
    @NonNull
    private final Set<AccessRoleAssigned> accessRolesAssigned;

    /**
     * This factory is the only way to create the event. It stamps the current time, and Lombok's
     * null check rejects a null set with NullPointerException.
     */
    public static BulkAccessRoleEvent now(Set<AccessRoleAssigned> accessRolesAssigned) {
        return new BulkAccessRoleEvent(UniformPreciseTime.now(), accessRolesAssigned);
    }

    public UUID getAggregateId() {
        return eventId;
    }
}
