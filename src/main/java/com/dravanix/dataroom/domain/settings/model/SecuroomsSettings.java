/*
 * Holds a data room's settings as three immutable parts (a mandatory deletion period, trash bin
 * settings and watermark settings) and changes them only through events. update compares a
 * requested DTO with the current parts and returns change events without touching any state. The
 * state moves only when those events are fed back through apply, which hands each event to its
 * matching part. apply then rebuilds the whole object with that one part replaced.
 */
package com.dravanix.dataroom.domain.settings.model;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriod;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events.MandatoryDeletionChanged;
import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinSettings;
import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinSettingsChanged;
import com.dravanix.dataroom.domain.settings.model.watermarksettings.WatermarkSettings;
import com.dravanix.dataroom.domain.settings.model.watermarksettings.WatermarkSettingsChanged;
import com.dravanix.dataroom.domain.settings.shared.SecuroomsSettingsDto;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SecuroomsSettings {
  private final MandatoryDeletionPeriod mandatoryDeletionPeriod;
  private final TrashBinSettings trashBinSettings;
  private final WatermarkSettings watermarkSettings;

  /**
   * Dispatches on the event's type and passes a failure from the part through unchanged as the
   * Left. On success only the matching part is swapped, and the other two fields carry over from
   * this instance.
   */
  public Either<SecuroomsSettingsError, SecuroomsSettings> apply(
      SecuroomsSettingsChanged settingsEvent) {
    if (settingsEvent instanceof MandatoryDeletionChanged mandatoryDeletionChanged) {
      // The lambda parameter shadows the field, so the new deletion period goes into the
      // constructor while trash bin and watermark settings come from this instance.
      return mandatoryDeletionPeriod
          .apply(mandatoryDeletionChanged)
          .fold(
              Result::fail,
              mandatoryDeletionPeriod ->
                  Result.success(
                      new SecuroomsSettings(
                          mandatoryDeletionPeriod, trashBinSettings, watermarkSettings)));
    } else if (settingsEvent instanceof TrashBinSettingsChanged trashBinSettingsChanged) {
      return trashBinSettings
          .apply(trashBinSettingsChanged)
          .fold(
              Result::fail,
              trashBinSettings ->
                  Result.success(
                      new SecuroomsSettings(
                          mandatoryDeletionPeriod, trashBinSettings, watermarkSettings)));
    } else if (settingsEvent instanceof WatermarkSettingsChanged watermarkSettingsChanged) {
      return watermarkSettings
          .apply(watermarkSettingsChanged)
          .fold(
              Result::fail,
              watermarkSettings ->
                  Result.success(
                      new SecuroomsSettings(
                          mandatoryDeletionPeriod, trashBinSettings, watermarkSettings)));
    } else {
      // Any other SecuroomsSettingsChanged type, one that no part handles, is rejected rather than
      // ignored.
      return Result.fail(SecuroomsSettingsError.INVALID_SETTINGS_CHANGE);
    }
  }

  /**
   * Replays events in list order, each against the result of the one before; an empty list returns
   * this instance unchanged.
   */
  public Either<SecuroomsSettingsError, SecuroomsSettings> apply(
      List<SecuroomsSettingsChanged> settingsEvents) {
    var current = this;

    for (SecuroomsSettingsChanged event : settingsEvents) {
      var applied = current.apply(event);
      // Stops at the first failing event and drops the progress made so far, so a valid deletion
      // change followed by a rejected watermark change yields only the watermark error.
      if (applied.isLeft()) {
        return Result.fail(applied.getLeft());
      } else {
        current = applied.get();
      }
    }

    return Result.success(current);
  }

  public SecuroomsSettingsDto toDto() {
    return new SecuroomsSettingsDto(
        mandatoryDeletionPeriod.toDto(), trashBinSettings.toDto(), watermarkSettings.toDto());
  }

  /**
   * Each part returns an event only when the requested value differs from its own, so a DTO equal
   * to the current settings yields an empty list.
   */
  public List<SecuroomsSettingsChanged> update(SecuroomsSettingsDto settings, SecutransferUser user) {

    var changes = new ArrayList<SecuroomsSettingsChanged>();

    // Events are collected in a fixed order (deletion period, trash bin, watermark), which is the
    // order apply replays them in.
    mandatoryDeletionPeriod
        .update(settings.mandatoryDeletionPeriod(), UserActor.from(user))
        .ifPresent(changes::add);
    trashBinSettings
        .update(settings.trashBinSettings(), UserActor.from(user))
        .ifPresent(changes::add);
    watermarkSettings
        .update(settings.watermarkSettings(), UserActor.from(user))
        .ifPresent(changes::add);

    return changes;
  }
}
