/*
 * GraphQL mutation saveDeletionPeriod, which validates the requested day count and passes it, with
 * the dataroom id and user id, to SaveDataroomDeletionPeriod. That service checks the settings
 * cap, whether the dataroom exists and the user's authorization. Validation failures surface as
 * ValidationErrorsException and service failures as DomainErrorException.
 */
package com.dravanix.dataroom.domain.deletionperiod.graphql;

import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.deletionperiod.application.SaveDataroomDeletionPeriod;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class SaveDeletionPeriodGraphQlService {

  private final SaveDataroomDeletionPeriod saveDataroomDeletionPeriod;

  @DgsMutation(field = "saveDeletionPeriod")
  public Boolean saveDeletionPeriod(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
      @InputArgument("dataroomId") UUID dataroomId,
      @InputArgument("deletionPeriod") Integer deletionPeriodInDays) {

    SecutransferUser currentlyLoggedInUser =
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

    DataroomId validateDataroomId = DataroomId.from(dataroomId);
    // An invalid day count fails here, before the service runs any of its checks.
    var validateDeletionPeriodResult = DeletionPeriod.from(deletionPeriodInDays);
    if (hasFailed(validateDeletionPeriodResult)) {
      throw new ValidationErrorsException(
          "Could not create DeletionPeriod!",
          Set.of(getFailure(validateDeletionPeriodResult)));
    }

    var saveDeletionPeriodResult =
        saveDataroomDeletionPeriod.saveDeletionPeriod(
            validateDataroomId, getSuccess(validateDeletionPeriodResult), currentlyLoggedInUser.getId());
    if (hasFailed(saveDeletionPeriodResult)) {
      // This covers a period above the settings cap, a missing dataroom, a missing authorization,
      // and a save that left no deletion period.
      throw DomainErrorException.from(getFailure(saveDeletionPeriodResult).getReason());
    }
    // The result is true when the stored period equals the requested one, and false when it
    // differs, although the service still reported success.
    return getSuccess(saveDeletionPeriodResult);
  }
}
