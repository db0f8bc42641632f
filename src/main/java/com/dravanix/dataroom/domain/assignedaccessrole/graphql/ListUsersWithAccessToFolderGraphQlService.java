/*
 * Serves the deprecated listAccessRolesAssignedForFolder query and writes a warning to the log on
 * each call, so that remaining use is visible. The folder id is handed to
 * ListAssignedAccessRolesForFolderService as the raw string, together with the caller's id from
 * the DGS environment. A service failure becomes a GraphQL error. Otherwise the assigned and
 * pending roles are mapped to views and merged.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.graphql;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForFolderService;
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

import java.util.Collection;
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
public class ListUsersWithAccessToFolderGraphQlService {

    private final ListAssignedAccessRolesForFolderService listAssignedAccessRolesForFolderService;

    @DgsQuery(field = "listAccessRolesAssignedForFolder")
    public Collection<AssignedAccessRoleGraphQlView> listUsersWithAccessToFolder(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                               @InputArgument("folderId") final String folderId) {
        log.warn("Deprecated query listAccessRolesAssignedForFolder was used. This log message is used to identify if we can safely remove it.");
        final SecutransferUser currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        final var authenticatedUser = currentlyAuthenticatedUser.getId();
        // Unlike the file variant, this method does no UUID parsing; the folder id string is
        // passed on unchanged.
        final Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> result = listAssignedAccessRolesForFolderService
                .listAssignedAccessRolesForFolder(folderId, authenticatedUser);
        // Reported through the exception util, so the get() calls below are meant only for a
        // Right.
        if (Result.hasFailed(result)) {
            AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(result));
        }

        // Declared as Collection but built as a HashSet, so order is lost and equal views from the
        // assigned and pending streams appear only once.
        final Set<AssignedAccessRoleGraphQlView> response = new HashSet<>();
        response.addAll(
                result.get()._1().map(
                                assignedAccessRole -> AssignedAccessRoleGraphQlView.from(assignedAccessRole, true)
                        )
                        .collect(Collectors.toSet())
        );
        // Each tuple stream is consumed once here; reading it again would throw
        // IllegalStateException.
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
