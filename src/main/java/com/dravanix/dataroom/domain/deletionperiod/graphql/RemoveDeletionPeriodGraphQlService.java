/*
 * GraphQL mutation removeDeletionPeriod, which removes a dataroom's deletion period on behalf of
 * the authenticated user. It passes the dataroom id and user id to RemoveDataroomDeletionPeriod.
 * Any failure is rethrown as a DomainErrorException carrying its reason.
 */
package com.dravanix.dataroom.domain.deletionperiod.graphql;

import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.deletionperiod.application.RemoveDataroomDeletionPeriod;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class RemoveDeletionPeriodGraphQlService {

  private final RemoveDataroomDeletionPeriod removeDeletionPeriod;

  @DgsMutation(field = "removeDeletionPeriod")
  public Boolean deleteDeletionPeriod(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
      @InputArgument("dataroomId") UUID dataroomId) {

    SecutransferUser currentlyLoggedInUser =
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

    // No validation result is checked here because DataroomId.from returns the id directly.
    DataroomId validateDataroomId = DataroomId.from(dataroomId);

    var removeDeletionPeriodResult =
        removeDeletionPeriod.removeDeletionPeriod(validateDataroomId, currentlyLoggedInUser.getId());
    // Every failure the service reports becomes a DomainErrorException built from its reason.
    if (hasFailed(removeDeletionPeriodResult)) {
      throw DomainErrorException.from(getFailure(removeDeletionPeriodResult).getReason());
    }
    // The Boolean is passed straight through from the service.
    return getSuccess(removeDeletionPeriodResult);
  }
}
