/*
 * A mandatory deletion period holding a day count. Instances come from
 * fromConfigurationSettingValue, which checks the range, or from apply in either state, which
 * takes the count from the event. Its update emits removed or updated events carrying the old
 * value. Its apply accepts those, plus a set event that repeats the current value.
 */
package com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.settings.model.SecuroomsSettingsChanged;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events.MandatoryDeletionChanged;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events.MandatoryDeletionPeriodRemoved;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events.MandatoryDeletionPeriodSet;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events.MandatoryDeletionPeriodUpdated;
import com.dravanix.dataroom.domain.settings.shared.MandatoryDeletionPeriodDto;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public class MandatoryDeletionPeriodValue implements MandatoryDeletionPeriod {
  /**
   * Rejects zero and negatives: 0 fails with INVALID_MANDATORY_DELETION_PERIOD, while 30 gives a
   * value of 30 days.
   */
  public static Either<SecuroomsSettingsError, MandatoryDeletionPeriodValue> fromConfigurationSettingValue(
      Integer mandatoryDeletionPeriod) {
    if (mandatoryDeletionPeriod <= 0) {
      return Result.fail(SecuroomsSettingsError.INVALID_MANDATORY_DELETION_PERIOD);
    }
    return Result.success(new MandatoryDeletionPeriodValue(mandatoryDeletionPeriod));
  }

  /**
   * Number of days, compared with Integer.equals below so that two periods match by number rather
   * than by reference.
   */
  Integer periodInDays;

  @Override
  public Either<SecuroomsSettingsError, MandatoryDeletionPeriod> apply(
      MandatoryDeletionChanged mandatoryDeletionPeriodChanged) {

    if (mandatoryDeletionPeriodChanged instanceof MandatoryDeletionPeriodRemoved) {
      return Result.success(new MandatoryDeletionPeriodNotSet());

    } else if (mandatoryDeletionPeriodChanged instanceof MandatoryDeletionPeriodUpdated updated) {
      // Takes the event's new value as the count.
      return Result.success(
          new MandatoryDeletionPeriodValue(updated.getNewValue().mandatoryDeletionPeriod()));

    } else if (mandatoryDeletionPeriodChanged instanceof MandatoryDeletionPeriodSet set
        && set.getNewValue().mandatoryDeletionPeriod().equals(periodInDays)) {
      // A set event is accepted only if it repeats the current count: with 30 days, Set(30) keeps
      // this instance, while Set(60) falls through to the failure.
      return Result.success(this);
    }

    return Result.fail(SecuroomsSettingsError.INVALID_MANDATORY_DELETION_PERIOD_CHANGE);
  }

  @Override
  public Optional<Integer> getMandatoryDeletionPeriod() {
    return Optional.of(periodInDays);
  }

  @Override
  public MandatoryDeletionPeriodDto toDto() {
    return new MandatoryDeletionPeriodDto(periodInDays);
  }

  public Optional<SecuroomsSettingsChanged> update(
      MandatoryDeletionPeriodDto mandatoryDeletionPeriod, UserActor actor) {
    // A null request means the period is dropped, and the removed event keeps the current count as
    // its old value.
    if (mandatoryDeletionPeriod == null) {
      return Optional.of(
          MandatoryDeletionPeriodRemoved.now(
              new MandatoryDeletionPeriodDto(periodInDays), actor));
    }

    var newPeriodInDays = mandatoryDeletionPeriod.mandatoryDeletionPeriod();

    // An equal count produces no event, so resubmitting 30 when 30 is set changes nothing.
    if (newPeriodInDays.equals(periodInDays)) {
      return Optional.empty();
    }

    // Otherwise both counts are recorded, e.g. going from 30 to 45 gives an updated event with old
    // value 30 and new value 45.
    return Optional.of(
        MandatoryDeletionPeriodUpdated.now(
            new MandatoryDeletionPeriodDto(periodInDays),
            new MandatoryDeletionPeriodDto(newPeriodInDays),
            actor));
  }
}
