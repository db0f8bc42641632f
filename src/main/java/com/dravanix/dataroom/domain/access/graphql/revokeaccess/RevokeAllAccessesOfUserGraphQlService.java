/*
 * Handles the revokeAllAccessesOfUser mutation by branching on whether the input carries a user
 * id. Without one, pending accesses are revoked by dataroom id and email; with one, the user's
 * assigned roles are revoked by user id and the email is ignored. Either branch sends a failure to
 * the dataroom error handler, logs only when something was revoked and wraps the revoked set in
 * the matching payload factory.
 */
package com.dravanix.dataroom.domain.access.graphql.revokeaccess;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.application.RevokeAllAccessesOfUserService;
import com.dravanix.dataroom.domain.dataroom.graphql.DataroomErrorHandler;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@Log4j2
@DgsComponent
@RequiredArgsConstructor
public class RevokeAllAccessesOfUserGraphQlService {

    private final RevokeAllAccessesOfUserService revokeAllAccessesOfUserService;

    @DgsMutation(field = "revokeAllAccessesOfUser")
    public RevokeAllAccessesOfUserPayloadGraphQlView revokeAllAccessesOfUser(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                             @InputArgument("input") @NonNull RevokeAllAccessesOfUserGraphQlInput input) {
        SecutransferUser actor = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        // Only null selects this branch, so an empty-string id still goes to the assigned-role
        // branch.
        if (input.getForUserId() == null) {
            Either<DataroomError, Set<PendingAssignedAccessRole>> result = revokeAllAccessesOfUserService.revokeAllPendingAccessesOfUser(input.getForDataroomId(),
                    input.getForUserEmail(),
                            actor.getId());

            // The failure must be handed over before Result.getSuccess is read. Unlike the folder
            // revoke, only the actor's id is passed to the service, not the whole user object.
            if (Result.hasFailed(result)) {
                DataroomErrorHandler.throwException(Result.getFailure(result));
            }
            Set<PendingAssignedAccessRole> pendingAccessRoles = Result.getSuccess(result);
            // An empty result still returns an empty payload but writes no log line, so the log
            // records only revokes that removed at least one role.
            if (!pendingAccessRoles.isEmpty()) {
                log.info("access revoke: actor=[{}], revokedFromType=PENDING_INVITE, dataroomId=[{}]",
                        actor.getId().getId(), input.getForDataroomId());
            }
            return RevokeAllAccessesOfUserPayloadGraphQlView.fromPendingAssignedAccessRoles(pendingAccessRoles);
        } else {
            // forUserEmail is not passed here, so the assigned revoke goes by id alone.
            Either<DataroomError, Set<AssignedAccessRole>> result = revokeAllAccessesOfUserService.revokeAllAssignedAccessesOfUser(input.getForDataroomId(),
                    input.getForUserId(),
                    actor.getId());

            if (Result.hasFailed(result)) {
                DataroomErrorHandler.throwException(Result.getFailure(result));
            }
            Set<AssignedAccessRole> assignedAccessRoles = Result.getSuccess(result);
            if (!assignedAccessRoles.isEmpty()) {
                log.info("access revoke: actor=[{}], revokedFrom=[{}], dataroomId=[{}]",
                        actor.getId().getId(), input.getForUserId(), input.getForDataroomId());
            }
            return RevokeAllAccessesOfUserPayloadGraphQlView.fromAssignedAccessRoles(assignedAccessRoles);
        }
    }
}
