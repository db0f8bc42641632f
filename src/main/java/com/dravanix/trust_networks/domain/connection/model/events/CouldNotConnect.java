/*
 * Records a failed connection attempt, created through now() with the current time and no detail
 * about the cause of the failure.
 */
package com.dravanix.trust_networks.domain.connection.model.events;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class CouldNotConnect implements ConnectionEvent {
  /**
   * This field is set inline, so the Lombok constructor omits it. The generated equals includes
   * it, so two failures for the same connection at the same instant still differ.
   */
  @NonNull
  private final UUID eventId = UUID.randomUUID();

  @NonNull private final UniformPreciseTime when;
  @NonNull private final ConnectionId connectionId;

  public static CouldNotConnect now(ConnectionId connectionId) {
    return new CouldNotConnect(UniformPreciseTime.now(), connectionId);
  }
}
