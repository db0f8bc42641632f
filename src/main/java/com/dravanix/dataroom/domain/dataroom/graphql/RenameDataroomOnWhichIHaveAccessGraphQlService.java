/*
 * GraphQL mutation renameDataroomOnWhichIHaveAccess: it passes the string id and new name to
 * RenameDataroomService, then returns the renamed dataroom as a view. A failed result is passed to
 * DataroomErrorHandler.throwException.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.dravanix.dataroom.domain.dataroom.application.RenameDataroomService;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class RenameDataroomOnWhichIHaveAccessGraphQlService {
    private final RenameDataroomService renameDataroomService;

    @DgsMutation(field = "renameDataroomOnWhichIHaveAccess")
    public DataroomGraphQlView renameDataroomOnWhichIHaveAccess(
            @InputArgument(name = "dataroomId") final String dataroomId,
            @InputArgument(name = "newDataroomName") final String newDataroomName) {

        // Authorization is left to the service, and no user is read from the environment here.
        final var dataroomResult = renameDataroomService.renameDataroomIfAuthorized(dataroomId, newDataroomName);
        if (Result.hasFailed(dataroomResult)) {
            DataroomErrorHandler.throwException(Result.getFailure(dataroomResult));
        }

        // The success value is read only after the failure check.
        return DataroomGraphQlView.from(dataroomResult.get());
    }
}
