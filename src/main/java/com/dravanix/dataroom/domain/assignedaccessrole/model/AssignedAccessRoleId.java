/*
 * Typed, immutable wrapper around a non-null UUID. from wraps an existing value, such as one
 * carried by an event, while newId draws a random version 4 UUID.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AssignedAccessRoleId {
    @NonNull
    UUID id;

    public static AssignedAccessRoleId from(UUID id) {
        return new AssignedAccessRoleId(id);
    }
    public static AssignedAccessRoleId newId() {
        return new AssignedAccessRoleId(UUID.randomUUID());
    }
}
