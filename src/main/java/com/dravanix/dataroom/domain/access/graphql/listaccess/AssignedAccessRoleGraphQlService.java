/*
 * Answers the assignedAccessRole query. It reads the calling user from the fetching environment
 * and asks the find service for the role with the given id on that user's behalf. A failed lookup
 * becomes a thrown domain error. A successful lookup is mapped to a view whose shape depends on
 * whether the service granted a full or a minimal reading.
 */
package com.dravanix.dataroom.domain.access.graphql.listaccess;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.FindAssignedAccessRoleService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ReadableAssignedAccessRole;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class AssignedAccessRoleGraphQlService {
    private final FindAssignedAccessRoleService queryAssignedAccessRoleService;

    @DgsQuery(field = "assignedAccessRole")
    public AssignedAccessRoleGraphQlView assignedAccessRoleGraphQlView(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                       @InputArgument(name = "id") UUID id) {
        SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        Either<AssignedAccessRoleErrorCode, ReadableAssignedAccessRole> findResult = queryAssignedAccessRoleService.find(id, user);

        // The failure is thrown before the result is read, so the switch below only ever sees a
        // success value.
        if (Result.hasFailed(findResult)) {
            throw DomainErrorException.from(Result.getFailure(findResult));
        }

        // The switch has no default branch, so Full and Minimal must be the only permitted
        // variants. Adding another variant stops this switch from compiling until a case is added
        // for it.
        return switch (Result.getSuccess(findResult)) {
            // Full roles go through the two-argument overload with false. Minimal roles go through
            // the one-argument overload, which takes only the wrapped role.
            case ReadableAssignedAccessRole.Full(var assignedAccessRole) ->
                    AssignedAccessRoleGraphQlView.from(assignedAccessRole, false);
            case ReadableAssignedAccessRole.Minimal(var assignedAccessRole) ->
                    AssignedAccessRoleGraphQlView.from(assignedAccessRole);
        };
    }
}
