/*
 * Serves the deprecated listAccessRolesAssignedForFile query and logs each use, so remaining
 * callers can be spotted. Unlike the dataroom and folder variants, it parses the file id string
 * into a UUID itself. A malformed id is reported as an AssignedAccessRoleValidationError with code
 * FILE_ID_IS_NOT_VALID, tied to the ID argument as INVALID. A parsed id and the caller's id go to
 * ListAssignedAccessRolesForFileService, and its assigned and pending roles are merged into one
 * set of views.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.graphql;

import com.dravanix.dataroom.domain.access.graphql.AssignedAccessRoleGraphQlExceptionUtil;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForFileService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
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
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@DgsComponent
@Deprecated(since = "4.39.0", forRemoval = true)
@Log4j2
@RequiredArgsConstructor
public class ListUsersWithAccessToFileGraphQlService {

    private final ListAssignedAccessRolesForFileService listAssignedAccessRolesForFileService;

    @DgsQuery(field = "listAccessRolesAssignedForFile")
    public Collection<AssignedAccessRoleGraphQlView> listUsersWithAccessToFile(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                               @InputArgument("fileId") final String stringFileId) {
        log.warn("Deprecated query listAccessRolesAssignedForFile was used. This log message is used to identify if we can safely remove it.");
        final SecutransferUser currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        final var authenticatedUser = currentlyAuthenticatedUser.getId();
        // Starts as null and is not final because it is assigned inside the try block.
        UUID fileId = null;
        try {
            // UUID.fromString throws IllegalArgumentException for text such as "abc" that is not
            // in UUID form. A null id instead raises NullPointerException, which this catch does
            // not cover.
            fileId = UUID.fromString(stringFileId);
        } catch (IllegalArgumentException e) {
            // The parse exception itself is dropped; only the validation error, naming the ID
            // argument, is handed to the util.
            AssignedAccessRoleGraphQlExceptionUtil.throwException(
                    AssignedAccessRoleValidationError.from(
                            AssignedAccessRoleValidationErrorCode.FILE_ID_IS_NOT_VALID,
                            ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID)
                    )
            );
        }
        final Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> result = listAssignedAccessRolesForFileService
                .listAssignedAccessRolesForFile(fileId, authenticatedUser);
        // A failed lookup is reported through the same util as the parse error, so the get() calls
        // below are meant only for a Right.
        if (Result.hasFailed(result)) {
            AssignedAccessRoleGraphQlExceptionUtil.throwException(Result.getFailure(result));
        }

        // The declared return type is Collection, but the value is a HashSet. It has no order, and
        // views that are equal by their equals appear once across both streams.
        final Set<AssignedAccessRoleGraphQlView> response = new HashSet<>();
        response.addAll(
                result.get()._1().map(
                                assignedAccessRole -> AssignedAccessRoleGraphQlView.from(assignedAccessRole, true)
                        )
                        .collect(Collectors.toSet())
        );
        // Pending roles are converted with the same true flag as assigned ones. The pending
        // stream, like the assigned one, is read only once.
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
