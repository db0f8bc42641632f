/*
 * Handles the assignGroupsToTarget mutation, which grants one access role on a target to several
 * user groups in a single call. The service returns either an error, which is converted into a
 * GraphQL exception, or one outcome per group. Each outcome says whether the group was newly
 * assigned or had its existing role changed. Every outcome is audit-logged and the mutation
 * answers true.
 */
package com.dravanix.dataroom.domain.access.graphql.assignaccess;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.AssignGroupsToTargetService;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.GroupAccessRoleAssignmentOutcome;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@DgsComponent
@AllArgsConstructor
@Log4j2
public class AssignGroupsToTargetGraphQlService {

  private final AssignGroupsToTargetService assignGroupsToTargetService;

  @DgsMutation
  public Boolean assignGroupsToTarget(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
      @InputArgument("targetId") UUID targetId,
      @InputArgument("groupIds") Set<UUID> groupIds,
      @InputArgument("accessRoleName") String accessRoleName) {
    var user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

    // All group ids go to the service together. A single error result fails the whole request by
    // exception before anything is logged.
    Either<AssignedAccessRoleError, List<GroupAccessRoleAssignmentOutcome>> result =
        assignGroupsToTargetService.assignGroupsToTarget(targetId, groupIds, accessRoleName, user);
    if (Result.hasFailed(result)) {
      AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(result));
    }

    logAccessAssignOrChange(user, Result.getSuccess(result), targetId);
    // Success is reported only as true. The outcomes are used for logging and are not returned to
    // the client.
    return true;
  }

  /**
   * Writes one info line per outcome, in list order. An empty outcome list logs nothing.
   */
  private void logAccessAssignOrChange(SecutransferUser actor, List<GroupAccessRoleAssignmentOutcome> successfulAssignments, UUID targetId) {
    for (var assignment : successfulAssignments) {
      // A change line also records the previous role name alongside the new one. A fresh
      // assignment line carries only the new role and is tagged assignedToType=GROUP.
      if (assignment.isChange()) {
        log.info("access change: " +
                "actor=[{}], " +
                "changedFor=[{}], " +
                "changedForType=GROUP, " +
                "resourceId=[{}], " +
                "newRole=[{}], " +
                "previousRole=[{}]",
            actor.getId().getId(),
            assignment.groupId().getId(),
            targetId,
            assignment.newAccessRoleName(),
            assignment.previousAccessRoleName());

      } else {
        log.info("access assign: " +
                "actor=[{}], " +
                "assignedTo=[{}], " +
                "assignedToType=GROUP, " +
                "resourceId=[{}], " +
                "newRole=[{}]",
            actor.getId().getId(),
            assignment.groupId().getId(),
            targetId,
            assignment.newAccessRoleName());
      }
    }
  }

}
