/*
 * Serves the deprecated listAccessRolesAssignedForDataroom query and logs a warning on each call,
 * so that remaining use can be seen. It fetches the assigned and pending access roles of a
 * dataroom for the signed-in user. If the service reports a failure, it raises a GraphQL error.
 * Otherwise it flattens both kinds of role into one set of AssignedAccessRoleGraphQlView.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.graphql;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForDataroomService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@DgsComponent
@Deprecated(since = "4.39.0", forRemoval = true)
@Log4j2
@RequiredArgsConstructor
public class ListUsersWithAccessToDataroomGraphQlService {

    private final ListAssignedAccessRolesForDataroomService listAssignedAccessRolesForDataroomService;

    @DgsQuery(field = "listAccessRolesAssignedForDataroom")
    public Set<AssignedAccessRoleGraphQlView> listUsersWithAccessToDataroom(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                            @InputArgument("dataroomId") final String dataroomId) {
        // Logged at warn level on every call, before any lookup, so failing requests are counted
        // too.
        log.warn("Deprecated query listAccessRolesAssignedForDataroom was used. This log message is used to identify if we can safely remove it.");
        final SecutransferUser currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        final var authenticatedUser = currentlyAuthenticatedUser.getId();

        // The dataroom id is passed to the service as the raw string; no parsing or format check
        // happens here.
        final Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> result = listAssignedAccessRolesForDataroomService
                .listAssignedAccessRolesForDataroom(dataroomId, authenticatedUser);
        // A Left is reported through the exception util, so the get() calls below are meant only
        // for a Right.
        if (Result.hasFailed(result)) {
            AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(result));
        }

        // Both streams are gathered into one HashSet. The result has no order, and views that are
        // equal by AssignedAccessRoleGraphQlView's equals appear once, whether they came from one
        // stream or from both.
        final Set<AssignedAccessRoleGraphQlView> response = new HashSet<>();
        response.addAll(
                result.get()._1().map(
                        assignedAccessRole -> AssignedAccessRoleGraphQlView.from(assignedAccessRole, true)
                )
                .collect(Collectors.toSet())
        );
        // Each stream in the tuple is consumed exactly once. Running another operation on _1() or
        // _2() after collecting would throw IllegalStateException, because a Java stream can't be
        // reused.
        response.addAll(
            result.get()._2()
                    .map(
                            pendingAssignedAccessRole -> AssignedAccessRoleGraphQlView.from(pendingAssignedAccessRole, true)
                    )
                    .collect(Collectors.toSet())
        );

        return response;

    }

}
