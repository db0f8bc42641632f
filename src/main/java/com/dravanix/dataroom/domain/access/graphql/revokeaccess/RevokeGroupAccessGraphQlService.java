/*
 * Exposes a GraphQL mutation that removes a group's access role from a dataroom or folder target
 * on behalf of the authenticated caller. The caller is read from the DGS environment and the
 * revoke is delegated to RevokeGroupFromTargetService. A failed Either is turned into a GraphQL
 * error through AssignedAccessRoleGraphQlExceptionUtil.
 */
package com.dravanix.dataroom.domain.access.graphql.revokeaccess;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.RevokeGroupFromTargetService;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@DgsComponent
@RequiredArgsConstructor
@Log4j2
public class RevokeGroupAccessGraphQlService {

	private final RevokeGroupFromTargetService revokeGroupFromTargetService;

	@DgsMutation
	public Boolean revokeGroupAccess(
		DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
		@InputArgument("targetId") UUID targetId,
		@InputArgument("groupId") UUID groupId) {

		SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
		Either<?, ?> revokeResult = revokeGroupFromTargetService
			.revokeGroupFromTarget(targetId, groupId, user);
		if (Result.hasFailed(revokeResult)) {
			// The cast requires the failure value to be an AssignedAccessRoleError; any other type
			// raises ClassCastException instead of a GraphQL error.
			AssignedAccessRoleGraphQlExceptionUtil.throwException((AssignedAccessRoleError) Result.getFailure(revokeResult));
		}
		// Audit entry carrying ids only: the actor's user id, the group id and the target id.
		log.info("access revoke: actor=[{}], revokedFrom=[{}], revokedFromType=GROUP, resourceId=[{}]", user.getId().getId(), groupId, targetId);
		return true;
	}

}
