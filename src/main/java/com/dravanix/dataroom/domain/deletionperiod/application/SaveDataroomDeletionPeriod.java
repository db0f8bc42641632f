/*
 * Saves a deletion period on a dataroom for a user, running three checks in a fixed order. First,
 * the requested period is compared with an optional mandatory maximum read from settings. Next,
 * the dataroom is looked up. Then the user's right to create a deletion period is checked through
 * the inherited authorization helper. Only when all three pass does the dataroom produce an event,
 * which the repository applies. The saved dataroom is then reread to confirm what was stored, so a
 * period that is too long fails before any lookup or authorization happens.
 */
package com.dravanix.dataroom.domain.deletionperiod.application;

import static com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode.DATAROOM_NOT_FOUND;
import static com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode.DELETION_PERIOD_COULD_NOT_BE_SAVED;
import static com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode.DELETION_PERIOD_TO_SAVE_EXCEEDS_MANDATORY_VALUE;
import static com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_CREATE_DELETION_PERIOD;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomEvent;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainError;
import com.dravanix.dataroom.domain.settings.shared.GetSecuroomsSettings;
import com.dravanix.dataroom.domain.settings.shared.MandatoryDeletionPeriodDto;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

public class SaveDataroomDeletionPeriod extends DeletionPeriodBaseService {

  /**
   * Repository used both to load the dataroom and to apply the event that changes it.
   */
  private final Datarooms datarooms;
  private final GetSecuroomsSettings getSecuroomsSettings;

  public SaveDataroomDeletionPeriod(
      Datarooms datarooms,
      GetSecuroomsSettings getSecuroomsSettings,
      AuthorizeActions authorizeActions) {
    super(authorizeActions);
    this.datarooms = datarooms;
    this.getSecuroomsSettings = getSecuroomsSettings;
  }

  public Either<DeletionPeriodDomainError, Boolean> saveDeletionPeriod(
      DataroomId dataroomId,
      DeletionPeriod deletionPeriodToSave,
      SecutransferUserId secutransferUserId) {
    // The settings cap is read again on every call and is not cached in this service.
    Optional<DeletionPeriod> mandatoryDeletionPeriodFromSettings =
        getMandatoryDeletionPeriodDto();
    // With no cap configured, any period passes this check. For example, with a cap of 30 days, a
    // request for 45 fails here with DELETION_PERIOD_TO_SAVE_EXCEEDS_MANDATORY_VALUE.
    if (mandatoryDeletionPeriodFromSettings.isPresent()
        && deletionPeriodToSave.isGreater(mandatoryDeletionPeriodFromSettings.get())) {
      return Result.fail(
          DeletionPeriodDomainError.from(
              DELETION_PERIOD_TO_SAVE_EXCEEDS_MANDATORY_VALUE));
    }
    Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomId);
    if (dataroomOptional.isEmpty()) {
      return Result.fail(
          DeletionPeriodDomainError.from(DATAROOM_NOT_FOUND));
    }
    // Authorization runs only after the dataroom is known to exist, so a missing dataroom reports
    // DATAROOM_NOT_FOUND rather than an authorization error.
    var authorizationResult =
        checkIfUserIsAuthorizedForAction(
            dataroomId,
            DataroomActionName.CREATE_DELETION_PERIOD,
            secutransferUserId,
            USER_IS_NOT_AUTHORIZED_TO_CREATE_DELETION_PERIOD);
    if (hasFailed(authorizationResult)) {
      return Result.fail(getFailure(authorizationResult));
    }

    // The dataroom does not change itself here; it returns an event describing the change, or a
    // domain error that is passed on unchanged.
    var result =
        dataroomOptional.get().addOrUpdateDeletionPeriod(deletionPeriodToSave, secutransferUserId);
    if (hasFailed(result)) {
      return Result.fail(result.getLeft());
    }
    DataroomEvent event = result.get();
    // The dataroom returned by trigger is the one inspected below, not the instance loaded
    // earlier.
    Dataroom changedDataroom = datarooms.trigger(event);
    if (changedDataroom.getPossibleDeletionPeriod().isEmpty()) {
      return Result.fail(
          DeletionPeriodDomainError.from(DELETION_PERIOD_COULD_NOT_BE_SAVED));
    }
    // Success carries true only if the stored day count equals the requested one, so 30 requested
    // and 30 stored gives true. A mismatch is still a success, but it carries false.
    return Result.success(
        changedDataroom.getPossibleDeletionPeriod().get().getDeletionPeriodInDays()
            == deletionPeriodToSave.getDeletionPeriodInDays());
  }

  /**
   * Either a null settings object or a null value means there is no cap. A value that
   * DeletionPeriod.from rejects also becomes empty through toJavaOptional, so it is treated the
   * same as no cap.
   */
  private Optional<DeletionPeriod> getMandatoryDeletionPeriodDto() {
    MandatoryDeletionPeriodDto mandatoryDeletionPeriodDto =
        getSecuroomsSettings.getSettings().mandatoryDeletionPeriod();
    if (mandatoryDeletionPeriodDto == null
        || mandatoryDeletionPeriodDto.mandatoryDeletionPeriod() == null) {
      return Optional.empty();
    }
    return DeletionPeriod.from(mandatoryDeletionPeriodDto.mandatoryDeletionPeriod()).toJavaOptional();
  }
}
