/*
 * Holds a user known only temporarily, reached through either a connection or a peer, plus an
 * optional public key and its hash stamped with a last-update time. Instances come only from the
 * static factories, which require at least one route. The key checks compare the stamped time
 * against a three-minute window.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.user.model.UserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TemporaryUser {
    @NonNull UserId userId;
    @NonNull UserEmail email;
    @Nullable ConnectionId connectionId;
    @Nullable PeerId peerId;

    @NonNull UniformPreciseTime lastUpdated;

    /**
     * These may be null; the hand-written getters below take the place of Lombok's and wrap them
     * in Optional.
     */
    String publicKey;
    String publicKeyHash;

    public static TemporaryUser from(final UserId userId, final UserEmail email, final PartnerServerConnector connector, final String publicKey, final String publicKeyHash) {
        // The switch has no default, so it compiles only while these two cases cover every
        // connector, and a null connector throws. Each case fills exactly one route and stamps the
        // current time.
        return switch (connector) {
            case PartnerServerConnector.ConnectionBased c -> from(userId, email, c.getConnectionId(), null, UniformPreciseTime.now(), publicKey, publicKeyHash);
            case PartnerServerConnector.PeerBased p -> from(userId, email, null, p.getPeerId(), UniformPreciseTime.now(), publicKey, publicKeyHash);
        };
    }

    public static TemporaryUser from(final UserId userId, final UserEmail email, @Nullable final ConnectionId connectionId, @Nullable final PeerId peerId, final UniformPreciseTime lastUpdated, final String publicKey, final String publicKeyHash) {
        // Only having neither route is rejected; passing both a connectionId and a peerId is
        // accepted here.
        if (connectionId == null && peerId == null) {
            throw new IllegalArgumentException("TemporaryUser must have either a connectionId or a peerId");
        }

        return new TemporaryUser(userId, email, connectionId, peerId, lastUpdated, publicKey, publicKeyHash);
    }

    public Optional<String> getPublicKey() {
        return Optional.ofNullable(this.publicKey);
    }

    public Optional<String> getPublicKeyHash() {
        return Optional.ofNullable(this.publicKeyHash);
    }

    public boolean hasPublicKeySet() {
        return this.publicKey != null && this.publicKeyHash != null;
    }

    public boolean isPublicKeyExpired() {
        // A missing key or a missing hash counts as expired, so callers need no separate presence
        // check.
        if (!hasPublicKeySet()) {
            return true;
        }

        final var lastUpdatedInstant = this.lastUpdated.getTime();
        // The comparison is strict: a key updated at 10:00:00 is still valid at exactly 10:03:00
        // and expired at any later instant.
        return lastUpdatedInstant
                .plus(Duration.ofMinutes(3))
                .isBefore(Instant.now());
    }
}
