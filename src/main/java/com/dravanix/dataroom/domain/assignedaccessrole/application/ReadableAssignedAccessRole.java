/*
 * Sealed to exactly two records, a full assigned access role or its minimal projection, so a
 * pattern switch can cover both without a default.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;

import lombok.NonNull;

public sealed interface ReadableAssignedAccessRole {

	record Full(@NonNull AssignedAccessRole assignedAccessRole) implements ReadableAssignedAccessRole {}

	record Minimal(@NonNull MinimalAssignedAccessRole assignedAccessRole) implements ReadableAssignedAccessRole {}

}
