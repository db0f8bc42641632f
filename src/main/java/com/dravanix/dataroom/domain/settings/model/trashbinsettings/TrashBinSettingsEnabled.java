/*
 * Models the enabled trash-bin state, which carries a retention period of at least one day.
 * Instances come from fromConfigurationSettingValue, and apply reuses it for every event that
 * carries a period. Periods are therefore checked when an event is applied, not when update
 * creates it. update compares the requested DTO with this state and emits a disable event, a
 * period-update event, or nothing when they match.
 */
package com.dravanix.dataroom.domain.settings.model.trashbinsettings;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.shared.TrashBinSettingsDto;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@ToString
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
final public class TrashBinSettingsEnabled implements TrashBinSettings {
  /**
   * Never null and at least 1 when built through the factory; equals dereferences it directly.
   */
  private final Integer retentionPeriodInDays;

  public static Either<SecuroomsSettingsError, TrashBinSettingsEnabled> fromConfigurationSettingValue(final Integer retentionPeriodInDays) {
    // Rejects null, 0 and negatives, so 1 is the smallest accepted period.
    if (retentionPeriodInDays == null || retentionPeriodInDays < 1) {
      return Result.fail(SecuroomsSettingsError.INVALID_TRASH_BIN_SETTINGS_CHANGE);
    }
    return Result.success(new TrashBinSettingsEnabled(retentionPeriodInDays));
  }

  @Override
  public Either<SecuroomsSettingsError, TrashBinSettings> apply(final TrashBinSettingsChanged event) {
    if (event instanceof TrashBinDisabled) {
      return Result.success(new TrashBinSettingsDisabled());
    }
    // Builds a fresh state rather than changing this one, so the previous state stays valid.
    if (event instanceof TrashBinRetentionPeriodUpdated trashBinRetentionPeriodUpdated) {
      final var enabled = fromConfigurationSettingValue(trashBinRetentionPeriodUpdated.getRetentionPeriodInDays());
      if (Result.hasFailed(enabled)) {
        return Result.fail(Result.getFailure(enabled));
      }
      return Result.success(enabled.get());
    }
    if (event instanceof TrashBinEnabled trashBinEnabled) {
      final var enabled = fromConfigurationSettingValue(trashBinEnabled.getRetentionPeriodInDays());
      if (Result.hasFailed(enabled)) {
        return Result.fail(Result.getFailure(enabled));
      }
      return Result.success(enabled.get());
    }
    return Result.fail(SecuroomsSettingsError.INVALID_TRASH_BIN_SETTINGS_CHANGE);
  }

  @Override
  public boolean equals(final TrashBinSettingsDto trashBinSettingsDto) {
    // Integer.equals compares by value, so a DTO of (true, 30) matches a state of 30, while (true,
    // null) never matches.
    return trashBinSettingsDto != null && trashBinSettingsDto.trashBinEnabled() && retentionPeriodInDays.equals(trashBinSettingsDto.retentionPeriodInDays());
  }

  @Override
  public boolean isTrashBinEnabled() {
    return true;
  }

  @Override
  public Optional<Integer> getRetentionPeriodInDays() {
    return Optional.of(retentionPeriodInDays);
  }

  @Override
  public TrashBinSettingsDto toDto() {
    return new TrashBinSettingsDto(true, retentionPeriodInDays);
  }

  @Override
  public Optional<TrashBinSettingsChanged> update(final TrashBinSettingsDto trashBinSettingsDto, final UserActor actor) {
    if (equals(trashBinSettingsDto)) {
      return Optional.empty();
    }
    if (!trashBinSettingsDto.trashBinEnabled()) {
      return Optional.of(TrashBinDisabled.now(actor));
    }
    // The period is passed through unchecked: from a state of 30, a DTO of (true, 0) yields an
    // update event that apply later rejects.
    return Optional.of(TrashBinRetentionPeriodUpdated.now(trashBinSettingsDto.retentionPeriodInDays(), actor));
  }
}
