/*
 * Models the disabled trash-bin state as an immutable value that folds settings events into the
 * next state and turns a requested DTO into the event needed to reach it. apply checks an enabling
 * event through TrashBinSettingsEnabled's factory. update compares the DTO with this state first,
 * so an unchanged request yields no event. toDto and equals share the (false, null) shape.
 */
package com.dravanix.dataroom.domain.settings.model.trashbinsettings;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.shared.TrashBinSettingsDto;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

final public class TrashBinSettingsDisabled implements TrashBinSettings {

  @Override
  public Either<SecuroomsSettingsError, TrashBinSettings> apply(final TrashBinSettingsChanged event) {
    // Disabling a bin that is already disabled keeps this same instance.
    if (event instanceof TrashBinDisabled) {
      return Result.success(this);
    }
    if (event instanceof TrashBinEnabled trashBinEnabled) {
      // Validation lives in the factory: a period of 14 yields an enabled state, while null or 0
      // fails with the factory's error.
      final var enabled = TrashBinSettingsEnabled.fromConfigurationSettingValue(
        trashBinEnabled.getRetentionPeriodInDays()
      );
      if (Result.hasFailed(enabled)) {
        return Result.fail(Result.getFailure(enabled));
      }
      return Result.success(enabled.get());
    }
    // A retention-period update has no period to change in this state, so it is rejected like any
    // unknown event.
    return Result.fail(SecuroomsSettingsError.INVALID_TRASH_BIN_SETTINGS_CHANGE);
  }

  @Override
  public boolean equals(final TrashBinSettingsDto trashBinSettingsDto) {
    return trashBinSettingsDto != null && !trashBinSettingsDto.trashBinEnabled() && trashBinSettingsDto.retentionPeriodInDays() == null;
  }

  @Override
  public boolean isTrashBinEnabled() {
    return false;
  }

  @Override
  public Optional<Integer> getRetentionPeriodInDays() {
    return Optional.empty();
  }

  @Override
  public TrashBinSettingsDto toDto() {
    return new TrashBinSettingsDto(false, null);
  }

  @Override
  public Optional<TrashBinSettingsChanged> update(final TrashBinSettingsDto trashBinSettingsDto, final UserActor actor) {
    if (equals(trashBinSettingsDto)) {
      return Optional.empty();
    }
    if (!trashBinSettingsDto.trashBinEnabled()) {
      return Optional.of(TrashBinDisabled.now(actor));
    }
    return Optional.of(TrashBinEnabled.now(trashBinSettingsDto.retentionPeriodInDays(), actor));
  }
}
