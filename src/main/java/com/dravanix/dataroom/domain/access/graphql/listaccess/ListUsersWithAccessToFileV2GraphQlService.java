/*
 * Serves the listAccessRolesAssignedForFileV2 query for one file. The authenticated caller and the
 * file id go to the file access-role service, and a failure is passed to the shared exception
 * helper. On success the active and pending roles are merged into one set of views, which is
 * returned as a Collection.
 */
package com.dravanix.dataroom.domain.access.graphql.listaccess;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForFileService;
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
public class ListUsersWithAccessToFileV2GraphQlService {

    private final ListAssignedAccessRolesForFileService listAssignedAccessRolesForFileService;

    @DgsQuery(field = "listAccessRolesAssignedForFileV2")
    public Collection<AssignedAccessRoleGraphQlView> listUsersWithAccessToFileV2(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                                 @InputArgument("fileId") UUID fileId) {
        var authenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        // Unlike the dataroom and folder lookups, this service takes the UUID itself rather than
        // its string form.
        Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> result = listAssignedAccessRolesForFileService
                .listAssignedAccessRolesForFile(fileId, authenticatedUser.getId());

        // This must run before result.get(), since on a Left vavr's get throws
        // NoSuchElementException, which would replace the helper's error.
        if (Result.hasFailed(result)) {
            AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(result));
        }

        Set<AssignedAccessRoleGraphQlView> assignedAccessRoles = new HashSet<>();

        // Each tuple stream can be used only once, so each is read exactly once. Active roles are
        // added first, but the HashSet keeps no order and drops views that compare equal.
        assignedAccessRoles.addAll(result.get()._1()
                .map(role -> AssignedAccessRoleGraphQlView.from(role, false))
                .collect(Collectors.toSet()));

        assignedAccessRoles.addAll(result.get()._2()
                .map(role -> AssignedAccessRoleGraphQlView.from(role, false))
                .collect(Collectors.toSet()));

        return assignedAccessRoles;
    }
}
