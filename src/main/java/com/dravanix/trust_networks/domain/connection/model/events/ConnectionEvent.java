/*
 * Sealed root of the connection events, so only the permitted classes can implement it and a
 * switch over them can be exhaustive.
 */
package com.dravanix.trust_networks.domain.connection.model.events;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;

import java.util.UUID;

public sealed interface ConnectionEvent extends DomainEvent

    permits ConnectionSuccessful,
            CouldNotConnect,
            InitialConnectionCreated,
            CapabilitiesUpdated,
            ConnectionEstablished,
            ConnectionDeleted,
            PartnerConnectionDeleted,
            ForwardEmailDomainNameAdded,
            ForwardEmailDomainNameDeleted,
            PartnerTokenAddedAndConnectionUserCreated {

  ConnectionId getConnectionId();

  /**
   * Derives the aggregate id from the connection id, so implementations only need the
   * getConnectionId that Lombok's getters supply.
   */
  default UUID getAggregateId() {
    return getConnectionId().getId();
  }
}
