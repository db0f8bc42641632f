/*
 * Wraps a UUID as the identity of a group role assignment: newId draws a random UUID, from wraps
 * an existing one, and the constructor rejects null.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import static java.util.UUID.randomUUID;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class GroupAssignedAccessRoleId {

	@NonNull
	UUID id;

	public static GroupAssignedAccessRoleId from(UUID id) {
		return new GroupAssignedAccessRoleId(id);
	}

	@NonNull
	public static GroupAssignedAccessRoleId newId() {
		return new GroupAssignedAccessRoleId(randomUUID());
	}

}
