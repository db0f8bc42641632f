/*
 * Models the mandatory deletion period as either not set or a day count, and each state decides
 * which change events it accepts. The two permitted implementations switch into one another when
 * apply gets a set or removed event. update turns a requested DTO, where null means no period,
 * into at most one event.
 */
package com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.settings.model.SecuroomsSettingsChanged;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events.MandatoryDeletionChanged;
import com.dravanix.dataroom.domain.settings.shared.MandatoryDeletionPeriodDto;

import io.vavr.control.Either;

import java.util.Optional;

/** Represents the source of truth for the retention period setting */
public sealed interface MandatoryDeletionPeriod
    permits MandatoryDeletionPeriodNotSet, MandatoryDeletionPeriodValue {

  /**
   * Empty when no period is set, otherwise the number of days.
   */
  public Optional<Integer> getMandatoryDeletionPeriod();

  public Either<SecuroomsSettingsError, MandatoryDeletionPeriod> apply(
      MandatoryDeletionChanged mandatoryDeletionPeriodChanged);

  public MandatoryDeletionPeriodDto toDto();

  public Optional<SecuroomsSettingsChanged> update(
      MandatoryDeletionPeriodDto mandatoryDeletionPeriodDto, UserActor actor);
}
