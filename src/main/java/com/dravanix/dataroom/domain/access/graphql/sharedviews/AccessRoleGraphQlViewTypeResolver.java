/*
 * Tells the DGS framework which concrete GraphQL type an AccessRole value is by checking its Java
 * class: assigned views become "AssignedAccessRole" and available views "AvailableAccessRole". Any
 * other implementation ends in UnsupportedOperationException naming its class.
 */
package com.dravanix.dataroom.domain.access.graphql.sharedviews;

import com.dravanix.dataroom.domain.access.graphql.availableroles.AvailableAccessRoleGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsTypeResolver;

@DgsComponent
public class AccessRoleGraphQlViewTypeResolver {

	@DgsTypeResolver(name = "AccessRole")
	public String resolveAccessRoleGraphQlView(AccessRoleGraphQlView accessRole) {
		if (accessRole instanceof AssignedAccessRoleGraphQlView) {
			return "AssignedAccessRole";
		} else if (accessRole instanceof AvailableAccessRoleGraphQlView) {
			return "AvailableAccessRole";
		}
		throw new UnsupportedOperationException("Invalid type: " + accessRole.getClass().getName() + " found in "
			+ AccessRoleGraphQlViewTypeResolver.class.getSimpleName());
	}

}
