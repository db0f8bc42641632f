/*
 * Bundles a set of pending role-assignment events into a single domain event that records when the
 * bundle was made.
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
public final class BulkPendingAssignedAccessRoleEvent implements DomainEvent {
    /**
     * A random id is assigned per instance and is not a constructor argument. Since equality
     * includes it, any two bundles differ even when their time and contents match.
     */
    @NonNull
    private final UUID eventId = UUID.randomUUID();
    @NonNull
    private final UniformPreciseTime when;
    @NonNull
    private final Set<PendingAssignedAccessRoleEvent> pendingAssignedAccessRoleEvents;

    public static BulkPendingAssignedAccessRoleEvent now(Set<PendingAssignedAccessRoleEvent> pendingAssignedAccessRoleEvents) {
        return new BulkPendingAssignedAccessRoleEvent(UniformPreciseTime.now(), pendingAssignedAccessRoleEvents);
    }

    /**
     * The event's own random id serves as the aggregate id, so every bundle counts as a separate
     * aggregate, just as in BulkAccessRoleEvent.
     */
    public UUID getAggregateId() {
        return eventId;
    }
}
