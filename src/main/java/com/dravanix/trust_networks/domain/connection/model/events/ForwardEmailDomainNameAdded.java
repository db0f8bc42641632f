/*
 * Records that a forward email domain name was added to a connection. The event is immutable and
 * built only by now(), which stamps the current time while the inline initialiser supplies a
 * random event id.
 */
package com.dravanix.trust_networks.domain.connection.model.events;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;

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
public final class ForwardEmailDomainNameAdded implements ConnectionEvent {
  @NonNull
  private final UUID eventId = UUID.randomUUID();

  @NonNull private final UniformPreciseTime when;
  @NonNull private final ConnectionId connectionId;
  @NonNull private final ForwardEmailDomainName forwardEmailDomainName;

  public static ForwardEmailDomainNameAdded now(
      @NonNull ConnectionId connectionId, @NonNull ForwardEmailDomainName forwardEmailDomainName) {
    return new ForwardEmailDomainNameAdded(
        UniformPreciseTime.now(), connectionId, forwardEmailDomainName);
  }
}
