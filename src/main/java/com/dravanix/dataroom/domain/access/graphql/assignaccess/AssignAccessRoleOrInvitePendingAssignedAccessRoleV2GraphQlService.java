/*
 * Handles the assignAccessRoleV2 mutation, which grants one access role on a target to a set of
 * email addresses. The application service decides per email whether an existing user gets an
 * assigned role or a pending invitation is created. It returns both sets as a tuple, or an error.
 * An error is turned into a GraphQL exception through the shared helper. On success, both outcomes
 * are audit-logged and then merged into a single list of views.
 */
package com.dravanix.dataroom.domain.access.graphql.assignaccess;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.AssignAccessRoleOrInvitePendingAssignedAccessRoleService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@DgsComponent
@AllArgsConstructor
@Log4j2
public class AssignAccessRoleOrInvitePendingAssignedAccessRoleV2GraphQlService {
  private final AssignAccessRoleOrInvitePendingAssignedAccessRoleService
      assignAccessRoleOrInvitePendingAssignedAccessRoleService;

  @DgsMutation(field = "assignAccessRoleV2")
  public List<AssignedAccessRoleGraphQlView> assignAccessRoleV2(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
      @InputArgument("forTargetId") UUID forTargetId,
      @InputArgument("emails") Set<String> emails,
      @InputArgument("accessRoleName") String accessRoleName) {
    var user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
    // The target UUID is passed in its string form because the service takes the target id as a
    // string. The authenticated caller is passed along as the acting user.
    Either<AssignedAccessRoleError, Tuple2<Set<AssignedAccessRole>, Set<PendingAssignedAccessRole>>> result =
        assignAccessRoleOrInvitePendingAssignedAccessRoleService.assignAccessRoleOrInvitePendingAssignedAccessRole(
            emails,
            forTargetId.toString(),
            accessRoleName,
            user);
    // The success half is read below only after this branch has handed any failure to the shared
    // exception helper.
    if (Result.hasFailed(result)) {
      AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(result));
    }

    // Position _1 holds roles granted to existing users and _2 holds pending invitations, matching
    // the tuple order of the service result.
    var assignedRoles = Result.getSuccess(result)._1();
    var pendingRoles = Result.getSuccess(result)._2();

    // Logging happens only after a successful result, so a failed mutation leaves no access-assign
    // entry.
    logAccessAssign(user, assignedRoles, pendingRoles, forTargetId, accessRoleName);

    // Assigned roles come first, then pending ones. For example, two granted and one invited give
    // three entries in that order. Within each group the order is whatever the set yields.
    return Stream.concat(
            assignedRoles.stream().map(role -> AssignedAccessRoleGraphQlView.from(role, false)),
            pendingRoles.stream().map(role -> AssignedAccessRoleGraphQlView.from(role, false)))
        .toList();
  }

  /**
   * Writes at most two info lines, one per non-empty set. A call that only created invitations
   * therefore logs only the pending line.
   */
  private void logAccessAssign(SecutransferUser actor, Set<AssignedAccessRole> assignedAccessRoles,
                               Set<PendingAssignedAccessRole> pendingAssignedAccessRoles, UUID targetId, String accessRoleName) {
    if (!assignedAccessRoles.isEmpty()) {
      // Existing assignments are identified by the receiving user's id. The ids are collected into
      // a set, so duplicates collapse into one entry.
      var userIds =
          assignedAccessRoles.stream().map(role -> role.getToSecutransferUser().getId()).collect(Collectors.toSet());
      log.info("access assign: " +
              "actor=[{}], " +
              "assignedTo=[{}], " +
              "resourceId=[{}], " +
              "newRole=[{}]",
          actor.getId().getId(), userIds, targetId, accessRoleName);
    }

    if (!pendingAssignedAccessRoles.isEmpty()) {
      // Pending invitations are logged by the pending role's own id rather than a user id. The
      // line is tagged assignedToType=PENDING_INVITE so the two kinds of entry can be told apart.
      var pendingIds = pendingAssignedAccessRoles.stream().map(role -> role.getId().getId()).collect(
          Collectors.toSet());
      log.info("access assign: " +
              "actor=[{}], " +
              "assignedTo=[{}], " +
              "assignedToType=PENDING_INVITE, " +
              "resourceId=[{}], " +
              "newRole=[{}]",
          actor.getId().getId(), pendingIds, targetId, accessRoleName);
    }
  }

}
