/*
 * Records that a connection's partner capabilities changed. It is an immutable event whose only
 * public way in is now(), which stamps a fresh random id and the current time.
 */
package com.dravanix.trust_networks.domain.connection.model.events;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.Capabilities;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class CapabilitiesUpdated implements ConnectionEvent {
  /**
   * Lombok makes these fields private and final and builds equals from all four. Because eventId
   * and when take part, two updates with the same connection and capabilities still compare
   * unequal.
   */
  @NonNull UUID eventId;
  @NonNull UniformPreciseTime when;
  @NonNull ConnectionId connectionId;
  @NonNull Capabilities partnerCapabilities;

  public static CapabilitiesUpdated now(ConnectionId connectionId, Capabilities partnerCapabilities) {
    return new CapabilitiesUpdated(
        UUID.randomUUID(), UniformPreciseTime.now(), connectionId, partnerCapabilities);
  }
}
