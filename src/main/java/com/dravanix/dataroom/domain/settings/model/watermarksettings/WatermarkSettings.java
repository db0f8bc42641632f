/*
 * Holds the watermark on/off flag as an immutable value. apply folds a change event into the next
 * state, and update compares a requested DTO with the current flag to decide which event, if any,
 * to emit. The two are paired: the events update emits are the ones apply accepts.
 */
package com.dravanix.dataroom.domain.settings.model.watermarksettings;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.shared.WatermarkSettingsDto;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public class WatermarkSettings {
  private final boolean watermarkEnabled;

  public Either<SecuroomsSettingsError, WatermarkSettings> apply(final WatermarkSettingsChanged watermarkSettingsChanged) {
    if (watermarkSettingsChanged instanceof WatermarkEnabled) {
      return Result.success(enable());
    }
    if (watermarkSettingsChanged instanceof WatermarkDisabled) {
      return Result.success(disable());
    }
    return Result.fail(SecuroomsSettingsError.INVALID_WATERMARK_SETTINGS_CHANGE);
  }

  private WatermarkSettings enable() {
    // Returns this when already enabled, so a repeated event creates no new instance.
    return watermarkEnabled ? this : new WatermarkSettings(true);
  }

  private WatermarkSettings disable() {
    return watermarkEnabled ? new WatermarkSettings(false) : this;
  }

  private boolean matches(final WatermarkSettingsDto watermarkSettingsDto) {
    return watermarkEnabled == watermarkSettingsDto.watermarkEnabled();
  }

  public WatermarkSettingsDto toDto() {
    return new WatermarkSettingsDto(watermarkEnabled);
  }

  public Optional<WatermarkSettingsChanged> update(final WatermarkSettingsDto watermarkSettingsDto, final UserActor actor) {
    // Equal flags emit nothing; for example, a state of true with a DTO of false emits
    // WatermarkDisabled.
    if (matches(watermarkSettingsDto)) {
      return Optional.empty();
    }
    return Optional.of(
      watermarkSettingsDto.watermarkEnabled() ? WatermarkEnabled.now(actor) : WatermarkDisabled.now(actor)
    );
  }
}
