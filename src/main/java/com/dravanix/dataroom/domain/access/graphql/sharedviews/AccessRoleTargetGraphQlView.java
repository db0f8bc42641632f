/*
 * Points a role at its scope: ofDataroom builds a dataroom-wide target with no folder, and
 * ofFolder builds a folder target that also carries the folder's dataroom id.
 */
package com.dravanix.dataroom.domain.access.graphql.sharedviews;

import java.util.UUID;

public record AccessRoleTargetGraphQlView(
	UUID inDataroomId,
	/**
	 * NOTE: this is empty when access role targets a dataroom.
	 */
	UUID folderId) {

	public static AccessRoleTargetGraphQlView ofDataroom(UUID inDataroomId) {
		return new AccessRoleTargetGraphQlView(inDataroomId, null);
	}

	public static AccessRoleTargetGraphQlView ofFolder(UUID inDataroomId, UUID folderId) {
		return new AccessRoleTargetGraphQlView(inDataroomId, folderId);
	}

}
