/*
 * Holds a group's role on a target plus per-member role views; unlike the member record, it
 * validates nothing.
 */
package com.dravanix.dataroom.domain.access.graphql.sharedviews;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;

import java.util.List;
import java.util.UUID;

public record GroupAccessRoleGraphQlView(
	UUID id,
	AccessRoleName accessRoleName,
	long assignedOn,
	UUID assignedBySecutransferUserId,
	AccessRoleTargetGraphQlView forTarget,
	UUID groupId,
	List<UserAccessRoleGraphQlView> members) {
}
