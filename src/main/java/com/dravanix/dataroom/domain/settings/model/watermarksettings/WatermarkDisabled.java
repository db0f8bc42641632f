/*
 * Event recording that watermarking was turned off, stamped with the creation time and the acting
 * user; the private constructor leaves now as the only way to build one.
 */
package com.dravanix.dataroom.domain.settings.model.watermarksettings;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
final public class WatermarkDisabled implements WatermarkSettingsChanged {
  @NonNull
  private final UUID eventId = UUID.randomUUID();
  private final UniformPreciseTime when;
  private final UserActor actor;

  public static WatermarkDisabled now(final UserActor actor) {
    return new WatermarkDisabled(UniformPreciseTime.now(), actor);
  }

  public UUID getAggregateId() {
    return eventId;
  }
}
