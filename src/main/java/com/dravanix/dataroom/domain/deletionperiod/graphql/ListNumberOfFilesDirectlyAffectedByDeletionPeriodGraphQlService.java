/*
 * GraphQL query numberOfFilesDirectlyAffectedByDeletionPeriod, which returns how many files of a
 * dataroom a given day count would directly affect, as counted by
 * FetchNumberOfFilesAffectedByDeletionPeriod. It resolves the authenticated user, validates the
 * day count, calls the service and turns failures into exceptions.
 */
package com.dravanix.dataroom.domain.deletionperiod.graphql;

import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.deletionperiod.application.FetchNumberOfFilesAffectedByDeletionPeriod;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class ListNumberOfFilesDirectlyAffectedByDeletionPeriodGraphQlService {

  private final FetchNumberOfFilesAffectedByDeletionPeriod deletionPeriodService;

  @DgsQuery(field = "numberOfFilesDirectlyAffectedByDeletionPeriod")
  public Long filesDirectlyAffectedByDeletionPeriod(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
      @InputArgument("dataroomId") UUID dataroomId,
      @InputArgument("deletionPeriod") Integer deletionPeriodInDays) {

    SecutransferUser currentlyLoggedInUser =
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

    // DataroomId.from returns the id directly, so unlike the deletion period there is no result to
    // check.
    DataroomId validateDataroomId = DataroomId.from(dataroomId);
    // A day count that DeletionPeriod.from rejects ends the query with a validation error before
    // the service is called.
    var validateDeletionPeriodResult = DeletionPeriod.from(deletionPeriodInDays);
    if (hasFailed(validateDeletionPeriodResult)) {
      throw new ValidationErrorsException(
          "Could not create DeletionPeriod!",
          Set.of(getFailure(validateDeletionPeriodResult)));
    }

    var deletionPeriodResult =
        deletionPeriodService.numberOfFilesDirectlyAffectedByDeletionPeriod(
            validateDataroomId,
            getSuccess(validateDeletionPeriodResult),
            currentlyLoggedInUser.getId());
    // A service failure is reported as a DomainErrorException that carries only its reason.
    if (hasFailed(deletionPeriodResult)) {
      throw DomainErrorException.from(getFailure(deletionPeriodResult).getReason());
    }

    // Returns the count produced by the service.
    return getSuccess(deletionPeriodResult);
  }
}
