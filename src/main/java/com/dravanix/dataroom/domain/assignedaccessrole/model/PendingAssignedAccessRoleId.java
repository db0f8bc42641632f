/*
 * Value wrapper around a UUID that identifies a pending assigned access role, compared and hashed
 * by that UUID and built only through the two factories.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static java.util.UUID.randomUUID;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public final class PendingAssignedAccessRoleId {

    @NonNull
    @Getter
    private final UUID id;

    /**
     * Wraps an existing UUID; passing null throws NullPointerException.
     */
    public static PendingAssignedAccessRoleId from(UUID id) {
        return new PendingAssignedAccessRoleId(id);
    }

    public static PendingAssignedAccessRoleId newId() {
        return new PendingAssignedAccessRoleId(randomUUID());
    }

}
