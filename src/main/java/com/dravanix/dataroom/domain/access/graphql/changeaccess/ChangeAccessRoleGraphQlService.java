/*
 * Handles the `changeAccessRole` mutation. It resolves the acting user from the fetching
 * environment, passes the target id, affected user id and new role name to
 * `ChangeAccessRoleService`, and receives a `Result`. A failure goes to
 * `AssignedAccessRoleGraphQlExceptionUtil` to become a GraphQL error. A success is written to the
 * log as an access-change line and returned as a view.
 */
package com.dravanix.dataroom.domain.access.graphql.changeaccess;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ChangeAccessRoleService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForFolderAssignedAccessRole;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import java.util.UUID;

import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

@DgsComponent
@Log4j2
public class ChangeAccessRoleGraphQlService {

    private final ChangeAccessRoleService changeAccessRoleService;

    public ChangeAccessRoleGraphQlService(ChangeAccessRoleService changeAccessRoleService) {
        this.changeAccessRoleService = changeAccessRoleService;
    }

    @DgsMutation(field = "changeAccessRole")
    public AssignedAccessRoleGraphQlView changeAccessRole(
            DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
            @InputArgument("input") @NonNull ChangeAccessRoleInput input
    ) {
        // The same authenticated user goes to the service for the change and into the log line as
        // the actor.
        var currentlyLoggedInUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        var roleChangeResult = changeAccessRoleService.changeAccessRole(
                input.getForTargetId(),
                input.getForUserId(),
                input.getNewAccessRole(),
                currentlyLoggedInUser
        );

        // Failures are handed to the exception util before anything is logged, so the log records
        // only changes the service reported as successful.
        if (Result.hasFailed(roleChangeResult)) {
            var error = Result.getFailure(roleChangeResult);
            AssignedAccessRoleGraphQlExceptionUtil.throwException(error);
        }
        var changedRole = Result.getSuccess(roleChangeResult);
        // The affected user comes from the request input, while the dataroom, folder and role come
        // from the changed role the service returned.
        logAccessChange(currentlyLoggedInUser, changedRole, input.getForUserId());
        return AssignedAccessRoleGraphQlView.from(changedRole, false);
    }

    /**
     * Picks the log format by the runtime type of the changed role. A folder-scoped role adds the
     * folder id, and every other subtype is logged with dataroom scope only.
     */
    private void logAccessChange(SecutransferUser actor, AssignedAccessRole changedRole, UUID changedForUserId) {
        var dataroomId = changedRole.getInDataroom().getId();
        var newRole = changedRole.getAccessRole().getName();
        if (changedRole instanceof ForFolderAssignedAccessRole changedForFolder) {
            log.info(
                    "access change: actor=[{}], changedFor=[{}], dataroomId=[{}], folderId=[{}], newRole=[{}]",
                    actor.getId().getId(),
                    changedForUserId,
                    dataroomId,
                    changedForFolder.getForFolder().getId(),
                    newRole
            );
        } else {
            log.info(
                    "access change: actor=[{}], changedFor=[{}], dataroomId=[{}], newRole=[{}]",
                    actor.getId().getId(),
                    changedForUserId,
                    dataroomId,
                    newRole
            );
        }
    }
}
