/*
 * Models a connection whose partner token, connection user and partner capabilities are all known,
 * as an immutable value. isStale compares the capabilities' own update time against the current
 * clock. refresh turns newly fetched capabilities into a CapabilitiesUpdated event instead of
 * changing this object, so applying the change is left to whoever handles the event.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.events.CapabilitiesUpdated;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.time.Duration;
import java.time.Instant;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * An established connection is a connection to another client, which is active and functioning.
 * The partner capabilities it holds count as stale once they are older than one day.
 */
@AllArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public class EstablishedConnection implements ConnectableConnection {
    private final ConnectionId connectionId;
    private final UserId createdBy;
    private final PartnerUrl partnerUrl;
    private final OpaqueToken ownToken;
    private final OpaqueToken partnerToken;
    private final UserId connectionUserId;
    private final UniformPreciseTime createdAt;
    private final UniformPreciseTime updatedAt;
    private final Set<ForwardEmailDomainName> forwardEmailDomainNames;
    private final Capabilities partnerCapabilities;

    /**
     * Takes the same arguments in the same order as the generated public constructor and passes
     * them through unchanged.
     */
    public static EstablishedConnection from(final ConnectionId connectionId, final UserId createdBy,
            final PartnerUrl partnerUrl, final OpaqueToken ownToken, final OpaqueToken partnerToken,
            final UserId connectionUserId, final UniformPreciseTime createdAt, final UniformPreciseTime updatedAt,
            final Set<ForwardEmailDomainName> forwardEmailDomainNames, final Capabilities partnerCapabilities) {
        return new EstablishedConnection(connectionId, createdBy, partnerUrl, ownToken, partnerToken,
                connectionUserId, createdAt, updatedAt, forwardEmailDomainNames, partnerCapabilities);
    }

    /**
     * Reads the clock on every call, so the answer can change for the same object. The cutoff is
     * exclusive: capabilities updated 25 hours ago are stale, while ones updated exactly 24 hours
     * ago are not.
     */
    public boolean isStale() {
        final Duration olderThanTime = Duration.ofDays(1);
        final Instant now = UniformPreciseTime.now().getTime();
        final Instant olderThanExclusive = now.minus(olderThanTime);
        return partnerCapabilities.getUpdatedAt().getTime().isBefore(olderThanExclusive);
    }

    /**
     * Every field is final, so the returned event carrying this connection's id and the new
     * capabilities is the only result.
     */
    public CapabilitiesUpdated refresh(final Capabilities newCapabilities) {
        return CapabilitiesUpdated.now(connectionId, newCapabilities);
    }
}
