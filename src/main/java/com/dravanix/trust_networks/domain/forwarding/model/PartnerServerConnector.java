/*
 * Represents the two ways to reach a partner server, a direct EstablishedConnection or a peer from
 * the peer network, as a sealed pair, so switches over them are exhaustive. Both variants have
 * private constructors and are created only through the static from factories. Each variant
 * returns the partner URL through the shared method and adds accessors for its own source.
 * Equality, hashing and toString depend only on the raw id of the wrapped connection or peer, so
 * instances wrapping different objects with the same id are equal and collapse in sets.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.trust_networks.domain.connection.model.Capabilities;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.EstablishedConnection;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeer;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;

import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Sealed interface representing a connection to a partner server.
 *
 * <p>This uniformly handles any partner server connection - whether it's a direct
 * connection or a peer-based connection - for forwarding purposes.
 *
 * <p>Implementations:
 * <ul>
 *   <li>{@link ConnectionBased}: Partner server is identified by a direct connection</li>
 *   <li>{@link PeerBased}: Partner server is identified by a peer discovered via the peer network</li>
 * </ul>
 */
public sealed interface PartnerServerConnector
        permits PartnerServerConnector.ConnectionBased, PartnerServerConnector.PeerBased {
    
    /**
     * Returns the URL of the partner server.
     *
     * @return the partner server URL
     */
    String getPartnerUrl();

    /**
     * Creates a PartnerServer from an EstablishedConnection.
     *
     * @param establishedConnection the established connection to the partner server
     * @return a PartnerServerConnector representing this connection
     */
    static PartnerServerConnector from(EstablishedConnection establishedConnection) {
        return new ConnectionBased(establishedConnection);
    }

    /**
     * Creates a PartnerServer from a NetworkPeer and PeerIdentityKey.
     *
     * @param networkPeer      the network peer representing the partner server
     * @param activePeerKey    the active identity key of the peer used for connection
     * @return an Optional containing the PartnerServerConnector representing this peer-based connection,
     *         or {@code Optional.empty()} if the peer is ourselves
     */
    static Optional<PartnerServerConnector> from(NetworkPeer networkPeer, PeerIdentityKey.Active activePeerKey) {
        // No connector is produced when the peer's id equals the id the active key belongs to;
        // only a peer with a different id is wrapped. Objects.equals treats two null ids as equal.
        if (Objects.equals(networkPeer.id(), activePeerKey.getPeerId())) return Optional.empty();
        return Optional.of(new PeerBased(networkPeer, activePeerKey));
    }

    /**
     * Implementation for partner servers identified by a direct connection.
     */
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    final class ConnectionBased implements PartnerServerConnector {

        /**
         * The wrapped connection supplies every value this variant exposes; each call reads from
         * it again and nothing is cached.
         */
        @Getter
        private final EstablishedConnection establishedConnection;

        public ConnectionId getConnectionId() {
            return establishedConnection.getConnectionId();
        }

        /**
         * Unwraps the partner token to its raw string value on each call.
         */
        public String getPartnerToken() {
            return establishedConnection.getPartnerToken().getValue();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ConnectionBased other)) return false;
            // Compares the raw ids inside the ConnectionId objects rather than the ConnectionId
            // objects themselves, so token, URL and capabilities do not affect equality.
            return Objects.equals(establishedConnection.getConnectionId().getId(), other.establishedConnection.getConnectionId().getId());
        }

        @Override
        public int hashCode() {
            // Hashes the same raw id that equals compares, so equal connectors always share a hash
            // code.
            return Objects.hash(establishedConnection.getConnectionId().getId());
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + establishedConnection.getConnectionId().getId() + ")";
        }

        @Override
        public String getPartnerUrl() {
            // Converts the stored URL object to a String so that both variants return the same
            // type.
            return establishedConnection.getPartnerUrl().getUrl().toString();
        }

        public Capabilities getPartnerCapabilities() {
            return establishedConnection.getPartnerCapabilities();
        }

    }

    /**
     * Implementation for partner servers identified by a peer from the peer network.
     */
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    final class PeerBased implements PartnerServerConnector {

        /**
         * Has no getter; callers reach it only through getPeerId and getPartnerUrl.
         */
        private final NetworkPeer networkPeer;
        @Getter
        private final PeerIdentityKey.Active activeKey;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PeerBased other)) return false;
            // Identity is the peer's raw id alone, so two PeerBased instances for the same peer
            // but with different active keys are equal.
            return Objects.equals(networkPeer.id().getId(), other.networkPeer.id().getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(networkPeer.id().getId());
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + networkPeer.id().getId() + ")";
        }

        @Override
        public String getPartnerUrl() {
            // Returns the peer's url exactly as stored, with no conversion.
            return networkPeer.url();
        }

        public PeerId getPeerId() {
            return networkPeer.id();
        }

    }

}
