/*
 * Serves the listAccessRolesAssignedForFolderV2 query: it identifies the caller and fetches the
 * folder's active and pending access roles as two streams. A failed lookup is rejected through the
 * shared exception helper, and otherwise the roles of both kinds are returned as one unordered set
 * of views.
 */
package com.dravanix.dataroom.domain.access.graphql.listaccess;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForFolderService;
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

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class ListUsersWithAccessToFolderV2GraphQlService {

    private final ListAssignedAccessRolesForFolderService listAssignedAccessRolesForFolderService;

    @DgsQuery(field = "listAccessRolesAssignedForFolderV2")
    public Collection<AssignedAccessRoleGraphQlView> listUsersWithAccessToFolderV2(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                                 @InputArgument("folderId") UUID folderId) {
        var authenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        // The folder UUID is passed in string form together with the caller's id, and the left
        // side of the result carries an AssignedAccessRoleError.
        Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> result = listAssignedAccessRolesForFolderService.listAssignedAccessRolesForFolder(
                folderId.toString(),
                authenticatedUser.getId());

        // Reading result.get() on a failure would throw NoSuchElementException from vavr, so the
        // helper's error must be raised first.
        if (Result.hasFailed(result)) {
            AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(result));
        }

        // Pending roles use the same view and the same false flag as active ones, so the response
        // does not separate them by type. Equal views from the two streams are kept once.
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
