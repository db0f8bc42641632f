/*
 * Immutable event recording that a user first set up a connection toward a partner URL, holding
 * this side's own token. The now factory stamps the current time. The random event id comes from
 * the field initializer, so callers supply only the four domain values.
 */
package com.dravanix.trust_networks.domain.connection.model.events;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class InitialConnectionCreated implements ConnectionEvent {
    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull ConnectionId connectionId;
    @NonNull UserId createdBy;
    @NonNull PartnerUrl partnerUrl;
    @NonNull OpaqueToken ownToken;

    public static InitialConnectionCreated now(final ConnectionId connectionId,
                                               final UserId createdBy,
                                               final PartnerUrl partnerUrl,
                                               final OpaqueToken ownToken) {
        return new InitialConnectionCreated(
                UniformPreciseTime.now(),
                connectionId,
                createdBy,
                partnerUrl,
                ownToken
        );
    }
}
