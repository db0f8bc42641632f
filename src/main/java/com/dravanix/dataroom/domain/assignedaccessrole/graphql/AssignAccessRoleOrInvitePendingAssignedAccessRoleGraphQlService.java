/*
 * Handles the assignAccessRole mutation for the authenticated GraphQL user. It passes the emails,
 * the target id and a normalized role name to the application service, which returns granted roles
 * and pending roles. Both kinds are returned as one list of views. Every use logs a warning, and a
 * failure result is handed to the exception utility to become a GraphQL error.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.graphql;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.AssignAccessRoleOrInvitePendingAssignedAccessRoleService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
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
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@Log4j2
@AllArgsConstructor
@DgsComponent
@Deprecated(since = "4.39.0", forRemoval = true)
public class AssignAccessRoleOrInvitePendingAssignedAccessRoleGraphQlService {

    private final AssignAccessRoleOrInvitePendingAssignedAccessRoleService assignAccessRoleOrInvitePendingAssignedAccessRoleService;

    @DgsMutation(field = "assignAccessRole")
    public List<AssignedAccessRoleGraphQlView> assignAccessRole(
            DgsDataFetchingEnvironment dfe,
            @InputArgument("forTargetId") String forTargetId,
            @InputArgument("emails") Set<String> emails,
            @InputArgument("accessRoleName") String accessRoleName
    ) {
        log.warn("Deprecated mutation assignAccessRole was used. This log message is used to identify if we can safely remove it.");
        SecutransferUser secutransferUser = CurrentlyAuthenticatedGraphQlUser.from(dfe);

        // Normalization happens before the service sees the name, so no case variant of
        // ADMINISTRATOR ever reaches it.
        accessRoleName = convertAccessRoleIfNecessary(accessRoleName);

        Either<AssignedAccessRoleError, Tuple2<Set<AssignedAccessRole>, Set<PendingAssignedAccessRole>>> assignedOrPendingRolesResult = assignAccessRoleOrInvitePendingAssignedAccessRoleService.assignAccessRoleOrInvitePendingAssignedAccessRole(
                emails,
                forTargetId,
                accessRoleName,
                secutransferUser
        );

        // On failure the error goes to the exception utility; the success tuple below is read only
        // on the path past this check.
        if (Result.hasFailed(assignedOrPendingRolesResult)) {
            AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(assignedOrPendingRolesResult));
        }

        // The tuple holds the granted roles in _1 and the pending roles in _2.
        Set<AssignedAccessRole> assignedAccessRoles = Result.getSuccess(assignedOrPendingRolesResult)._1;
        Set<PendingAssignedAccessRole> pendingAssignedAccessRoles = Result.getSuccess(assignedOrPendingRolesResult)._2;

        Stream<AssignedAccessRoleGraphQlView> assignedRolesGraphQlView = assignedAccessRoles.stream().map(a -> AssignedAccessRoleGraphQlView.from(a, true));
        Stream<AssignedAccessRoleGraphQlView> pendingRolesGraphQlView = pendingAssignedAccessRoles.stream().map(a -> AssignedAccessRoleGraphQlView.from(a, true));
        // Granted roles come first in the list, then pending ones; the order within each group
        // follows set iteration and is not fixed.
        return Stream.concat(assignedRolesGraphQlView, pendingRolesGraphQlView).toList();
    }

    /**
     * Matching ignores case and uses Locale.ROOT, so it doesn't depend on the server locale.
     * "Administrator" becomes "OWNER", while any other name, such as "viewer", is returned exactly
     * as given, including its case. A null name throws NullPointerException.
     */
    private String convertAccessRoleIfNecessary(String accessRoleName) {
        // the legacy "administrator" role name is accepted and converted to the "owner" role
        if (accessRoleName.toUpperCase(Locale.ROOT).equals("ADMINISTRATOR")) {
            accessRoleName = AccessRoleName.OWNER.name();
        }
        return accessRoleName;
    }
}
