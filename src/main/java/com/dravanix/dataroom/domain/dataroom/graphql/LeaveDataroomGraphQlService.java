/*
 * GraphQL mutation leaveDataroom: it forwards the dataroom UUID to LeaveDataroomService and
 * returns the service's Boolean result. A failed result is passed to
 * DataroomErrorHandler.throwException.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.dravanix.dataroom.domain.dataroom.application.LeaveDataroomService;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@DgsComponent
@AllArgsConstructor
public class LeaveDataroomGraphQlService {

	private final LeaveDataroomService leaveDataroomService;
	
	@DgsMutation(field = "leaveDataroom")
	public Boolean leaveDataroom(@InputArgument("dataroomId") @NonNull final UUID dataroomId) {
		final var dataroomResult = leaveDataroomService.leaveDataroom(dataroomId);
		
		if (Result.hasFailed(dataroomResult)) {
			DataroomErrorHandler.throwException(Result.getFailure(dataroomResult));
		}
		
		// The success value is returned as the service produced it.
		return dataroomResult.get();
	}
	
}
