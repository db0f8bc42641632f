/*
 * Marks a connection as deleted, as an immutable event created through now() with the current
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
public final class ConnectionDeleted implements ConnectionEvent {
  /**
   * This field is set inline, so the Lombok constructor leaves it out and takes only when and
   * connectionId. Each instance gets its own random id, and equals compares that id too.
   */
  @NonNull
  private final UUID eventId = UUID.randomUUID();

  @NonNull private final UniformPreciseTime when;
  @NonNull private final ConnectionId connectionId;

  public static ConnectionDeleted now(ConnectionId connectionId) {
    return new ConnectionDeleted(UniformPreciseTime.now(), connectionId);
  }
}
