/*
 * Immutable event recording, in one step, that a partner's token was stored on a connection and a
 * user was created for that connection. Instances come only from now, which stamps the current
 * time. The random event id is set by the field initializer, which Lombok keeps out of the private
 * constructor.
 */
package com.dravanix.trust_networks.domain.connection.model.events;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@SuppressWarnings("squid:S00107") // Disable "Methods should not have too many parameters"
public class PartnerTokenAddedAndConnectionUserCreated implements ConnectionEvent {
    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull ConnectionId connectionId;
    @NonNull OpaqueToken partnerToken;
    @NonNull UserId connectionUserId;

    public static PartnerTokenAddedAndConnectionUserCreated now(@NonNull final ConnectionId connectionId,
                                                                @NonNull final OpaqueToken partnerToken,
                                                                @NonNull final UserId connectionUserId) {
        return new PartnerTokenAddedAndConnectionUserCreated(
                UniformPreciseTime.now(),
                connectionId,
                partnerToken,
                connectionUserId);
    }
}
