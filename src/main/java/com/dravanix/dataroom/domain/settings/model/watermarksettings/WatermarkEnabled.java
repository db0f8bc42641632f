/*
 * Event recording that watermarking was turned on, carrying the time from UniformPreciseTime.now
 * and the acting user; the private constructor forces creation through now.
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
final public class WatermarkEnabled implements WatermarkSettingsChanged {
  @NonNull
  private final UUID eventId = UUID.randomUUID();
  private final UniformPreciseTime when;
  private final UserActor actor;

  public static WatermarkEnabled now(final UserActor actor) {
    return new WatermarkEnabled(UniformPreciseTime.now(), actor);
  }

  /**
   * Returns the event's own random id, so each event reports a distinct aggregate id.
   */
  public UUID getAggregateId() {
    return eventId;
  }
}
