/*
 * Serves the fileAuthorDisplayNames GraphQL query. It reads the caller from the DGS environment,
 * converts the raw file and user UUIDs into domain ids, and asks FileAuthorDisplayNamesService to
 * resolve them for that caller. A failed Either becomes a GraphQL error through
 * AssignedAccessRoleGraphQlExceptionUtil. A successful list of user details is mapped to
 * display-name views and wrapped together with the requested file id.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.graphql;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.assignedaccessrole.application.FileAuthorDisplayNamesService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.graphql.SecutransferUserDisplayNameGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserDetail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class FileAuthorDisplayNamesGraphQlService {

    private final FileAuthorDisplayNamesService fileAuthorDisplayNamesService;

    @DgsQuery(field = "fileAuthorDisplayNames")
    public FileAuthorDisplayNamesGraphQlView fileAuthorDisplayNames(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                    @InputArgument("fileId") final UUID fileId,
                                                                    @InputArgument("userIds") final Set<UUID> userIds) {
        // The caller's id is sent to the service along with the requested ids, so the lookup is
        // made on behalf of the signed-in user.
        final SecutransferUser currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        // userIds is streamed directly, so it must not be null; an empty set is passed on as an
        // empty set.
        final Either<AssignedAccessRoleError, List<SecutransferUserDetail>> result = fileAuthorDisplayNamesService.resolve(
                FileId.from(fileId),
                userIds.stream()
                        .map(SecutransferUserId::from)
                        .collect(Collectors.toSet()),
                currentlyAuthenticatedUser.getId()
        );

        // A Left is reported through the exception util, so the get() below is meant only for a
        // Right.
        if (Result.hasFailed(result)) {
            AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(result));
        }

        // Only id, full name and email go into each view, in the order the service returned them;
        // Stream.toList() gives an unmodifiable list.
        final var users = result.get().stream()
                .map(userDetails -> SecutransferUserDisplayNameGraphQlView.from(
                        userDetails.id(),
                        userDetails.fullName(),
                        userDetails.email()
                ))
                .toList();

        // The original UUID argument is echoed back, not a value taken from the service result.
        return new FileAuthorDisplayNamesGraphQlView(fileId, users);
    }
}
