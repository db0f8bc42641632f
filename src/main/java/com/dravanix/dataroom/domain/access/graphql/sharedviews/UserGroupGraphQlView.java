/*
 * Exposes a user group to GraphQL by unwrapping its id UUID and name string from the domain group.
 */
package com.dravanix.dataroom.domain.access.graphql.sharedviews;

import com.dravanix.user.domain.group.model.SecutransferUserGroup;

import java.util.UUID;

public record UserGroupGraphQlView(
	UUID id,
	String name) {

	public static UserGroupGraphQlView from(SecutransferUserGroup group) {
		return new UserGroupGraphQlView(group.getId().getId(), group.getName().getName());
	}

}
