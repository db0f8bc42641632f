/*
 * Immutable event recording that a forward email domain name was removed from a connection.
 * Outside code can build one only through now, which stamps the current time.
 */
package com.dravanix.trust_networks.domain.connection.model.events;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ForwardEmailDomainNameDeleted implements ConnectionEvent {
    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull ConnectionId connectionId;
    @NonNull ForwardEmailDomainName forwardEmailDomainName;

    public static ForwardEmailDomainNameDeleted now(@NonNull final ConnectionId connectionId,
                                                    @NonNull final ForwardEmailDomainName forwardEmailDomainName) {
        return new ForwardEmailDomainNameDeleted(
                UniformPreciseTime.now(),
                connectionId,
                forwardEmailDomainName);
    }
}
