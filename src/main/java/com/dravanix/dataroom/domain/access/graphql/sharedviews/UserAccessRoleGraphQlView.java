/*
 * Describes one user's role on a target, either active or pending by email.
 */
package com.dravanix.dataroom.domain.access.graphql.sharedviews;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;

import java.util.UUID;

public record UserAccessRoleGraphQlView(
	UUID id,
	AccessRoleName accessRoleName,
	long assignedOn,
	UUID assignedBySecutransferUserId,
	AccessRoleTargetGraphQlView forTarget,
	UUID authorizedUserId,
	boolean isPending,
	String pendingUserEmail) {

	/**
	 * Keeps exactly one identity per mode: a pending role needs an email and no user id, and an
	 * active role needs a user id and no email. Example: isPending false with both a user id and
	 * an email set throws IllegalArgumentException.
	 */
	public UserAccessRoleGraphQlView {

		if (isPending) {
			if (pendingUserEmail == null) {
				throw new IllegalArgumentException("pendingUserEmail must be set when isPending is true");
			}
			if (authorizedUserId != null) {
				throw new IllegalArgumentException("authorizedUserId must be null when isPending is true");
			}
		} else {
			if (authorizedUserId == null) {
				throw new IllegalArgumentException("authorizedUserId must be set when isPending is false");
			}
			if (pendingUserEmail != null) {
				throw new IllegalArgumentException("pendingUserEmail must be null when isPending is false");
			}
		}

	}

}
