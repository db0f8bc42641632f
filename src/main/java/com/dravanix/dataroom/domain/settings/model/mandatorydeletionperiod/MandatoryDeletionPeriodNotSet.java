/*
 * The state with no mandatory deletion period. It becomes a MandatoryDeletionPeriodValue only
 * through a set event, and from here update can only produce such a set event or nothing.
 */
package com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.settings.model.SecuroomsSettingsChanged;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events.MandatoryDeletionChanged;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events.MandatoryDeletionPeriodRemoved;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events.MandatoryDeletionPeriodSet;
import com.dravanix.dataroom.domain.settings.shared.MandatoryDeletionPeriodDto;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

public final class MandatoryDeletionPeriodNotSet implements MandatoryDeletionPeriod {

  @Override
  public Optional<Integer> getMandatoryDeletionPeriod() {
    return Optional.empty();
  }

  @Override
  public Either<SecuroomsSettingsError, MandatoryDeletionPeriod> apply(
      MandatoryDeletionChanged mandatoryDeletionPeriodChanged) {
    // A removal is accepted as a no-op, since nothing is set.
    if (mandatoryDeletionPeriodChanged instanceof MandatoryDeletionPeriodRemoved) {
      return Result.success(this);
    }

    // Takes the day count from the event as is; an updated event is not matched here and falls
    // through to the failure below.
    if (mandatoryDeletionPeriodChanged instanceof MandatoryDeletionPeriodSet set) {
      return Result.success(
          new MandatoryDeletionPeriodValue(set.getNewValue().mandatoryDeletionPeriod()));
    }
    return Result.fail(SecuroomsSettingsError.INVALID_MANDATORY_DELETION_PERIOD_CHANGE);
  }

  @Override
  public MandatoryDeletionPeriodDto toDto() {
    // Null stands for no period: SecuroomsSettings.toDto passes it on, and update in either state
    // reads a null DTO as no period wanted.
    return null;
  }

  public Optional<SecuroomsSettingsChanged> update(
      MandatoryDeletionPeriodDto mandatoryDeletionPeriod, UserActor actor) {
    // A null request matches the current state, so no event is emitted; otherwise the requested
    // count is copied into a new DTO for the set event.
    if (mandatoryDeletionPeriod == null) return Optional.empty();
    return Optional.of(
        MandatoryDeletionPeriodSet.now(
            new MandatoryDeletionPeriodDto(mandatoryDeletionPeriod.mandatoryDeletionPeriod()),
            actor));
  }
}
