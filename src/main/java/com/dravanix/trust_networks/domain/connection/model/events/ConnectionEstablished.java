/*
 * Marks a connection as established; now() is the only public factory, and it stamps the current
 * time.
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
public final class ConnectionEstablished implements ConnectionEvent {
  @NonNull
  private final UUID eventId = UUID.randomUUID();

  @NonNull private final UniformPreciseTime when;
  /**
   * A null connectionId passed to now() makes the Lombok constructor throw NullPointerException.
   */
  @NonNull private final ConnectionId connectionId;

  public static ConnectionEstablished now(ConnectionId connectionId) {
    return new ConnectionEstablished(UniformPreciseTime.now(), connectionId);
  }
}
