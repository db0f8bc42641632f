/*
 * GraphQL mutation deleteDataroomOnWhichIHaveAccess: it soft-deletes a dataroom through
 * DeleteDataroomService on behalf of the authenticated user and returns the affected dataroom as a
 * view. The service result is checked first, and a failure is passed to
 * DataroomErrorHandler.throwException before any view is built.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.dataroom.application.DeleteDataroomService;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class DeleteDataroomOnWhichIHaveAccessGraphQlService {

	private final DeleteDataroomService deleteDataroomService;

	@DgsMutation(field = "deleteDataroomOnWhichIHaveAccess")
	public DataroomGraphQlView deleteDataroomOnWhichIHaveAccess(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
																@InputArgument(name = "dataroomId") final String dataroomId) {
		final var user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
		// The authorization decision is made by the service, which receives the authenticated user
		// as a UserActor along with the raw string id.
		final var dataroomResult = deleteDataroomService.softDeleteDataroomIfAuthorized(dataroomId, UserActor.from(user));
		if (Result.hasFailed(dataroomResult)) {
			DataroomErrorHandler.throwException(Result.getFailure(dataroomResult));
		}

		// The success value is read only after the failure check, and the full-Dataroom factory
		// fills every view field.
		return DataroomGraphQlView.from(Result.getSuccess(dataroomResult));
	}

}
