/*
 * Records a successful connection together with the partner's capabilities, created through now()
 * with a random id and the current time.
 */
package com.dravanix.trust_networks.domain.connection.model.events;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.Capabilities;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class ConnectionSuccessful implements ConnectionEvent {
  @NonNull private final UUID eventId;  
  @NonNull private final UniformPreciseTime when;
  @NonNull private final ConnectionId connectionId;
  @NonNull private final Capabilities partnerCapabilities;

  public static ConnectionSuccessful now(ConnectionId connectionId, Capabilities partnerCapabilities) {
    return new ConnectionSuccessful(UUID.randomUUID(), UniformPreciseTime.now(),
        connectionId, partnerCapabilities);
  }
}
