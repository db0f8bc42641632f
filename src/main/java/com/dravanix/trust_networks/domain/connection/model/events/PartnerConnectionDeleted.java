/*
 * Immutable event marking that a connection was deleted. It is built only through now, which
 * stamps the current time.
 */
package com.dravanix.trust_networks.domain.connection.model.events;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PartnerConnectionDeleted implements ConnectionEvent {
    /**
     * This field has no initializer, so it is a constructor parameter, and now passes in a fresh
     * random UUID itself.
     */
    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    @NonNull ConnectionId connectionId;

    public static PartnerConnectionDeleted now(ConnectionId connectionId) {
        return new PartnerConnectionDeleted(
                UUID.randomUUID(),
                UniformPreciseTime.now(),
                connectionId);
    }
}
