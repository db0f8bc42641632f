/*
 * GraphQL query dataroom: it fetches one dataroom by its string id for the authenticated user
 * through GetDataroomIHaveAccessToService and returns it as a view. A failed result is passed to
 * DataroomErrorHandler.throwException; otherwise the success value is converted with the
 * full-Dataroom factory.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.application.GetDataroomIHaveAccessToService;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class GetDataroomIHaveAccessToGraphQlService {

    private final GetDataroomIHaveAccessToService getDataroomIHaveAccessToService;

    @DgsQuery(field = "dataroom")
    public DataroomGraphQlView dataroom(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                              @InputArgument(name = "dataroomId") final String dataroomId) {
        final var user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        // Only the user's id is passed on, and the service decides whether that user may see the
        // dataroom.
        final var dataroomResult = getDataroomIHaveAccessToService.getDataroomIHaveAccessTo(user.getId(), dataroomId);
        if (Result.hasFailed(dataroomResult)) {
            DataroomErrorHandler.throwException(Result.getFailure(dataroomResult));
        }

        // The view's hasFolders and hasGroupDerivedAccessAssignedToMe fields are resolved
        // afterwards by their own data fetchers.
        return DataroomGraphQlView.from(Result.getSuccess(dataroomResult));
    }

}
