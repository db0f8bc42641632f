/*
 * Serves the listAccessRolesAssignedForDataroomV2 query: it resolves the caller from the fetching
 * environment, asks the application service for the dataroom's active and pending access roles,
 * and merges both into one set of GraphQL views. A failed lookup goes to the exception helper
 * before either stream is read.
 */
package com.dravanix.dataroom.domain.access.graphql.listaccess;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForDataroomService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class ListUsersWithAccessToDataroomV2GraphQlService {

    private final ListAssignedAccessRolesForDataroomService listAssignedAccessRolesForDataroomService;

    @DgsQuery(field = "listAccessRolesAssignedForDataroomV2")
    public Set<AssignedAccessRoleGraphQlView> listUsersWithAccessToDataroomV2(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                              @InputArgument("dataroomId") UUID dataroomId) {
        var authenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        // The dataroom UUID goes in as a string, and the right side of the result holds active
        // roles first and pending roles second.
        Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> result = listAssignedAccessRolesForDataroomService.listAssignedAccessRolesForDataroom(dataroomId.toString(),
                authenticatedUser.getId());

        // This check has to come before result.get(), because vavr's get on a Left throws
        // NoSuchElementException instead of the error raised by the helper.
        if (Result.hasFailed(result)) {
            AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(result));
        }

        // Both role kinds become the same view type with the flag false, so the client sees one
        // flat collection. Views that are equal under their equals collapse into one, and no order
        // is kept.
        Set<AssignedAccessRoleGraphQlView> assignedAccessRoles = new HashSet<>();
        assignedAccessRoles.addAll(result.get()._1()
                .map(role -> AssignedAccessRoleGraphQlView.from(role, false))
                .collect(Collectors.toSet()));

        assignedAccessRoles.addAll(result.get()._2()
                .map(role -> AssignedAccessRoleGraphQlView.from(role, false))
                .collect(Collectors.toSet()));

        return assignedAccessRoles;
    }
}
