/*
 * Chooses which trust network partner can carry a delivery for an email domain or user, producing
 * a PartnerServerConnector from either a network peer or an established connection. Peers are
 * consulted only when TrustNetworkAvailability reports peer communication enabled. A peer
 * connector also needs the server's active PeerIdentityKey, which is passed in when it is built.
 * When a peer is found but no connector can be built from it, the lookup falls through to
 * established connections instead of returning empty. hasAnyConnectorsToPartners applies the same
 * conditions in aggregate, letting callers skip per-recipient lookups.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.domain.connection.application.EstablishedConnectionReader;
import com.dravanix.trust_networks.domain.connection.model.EstablishedConnection;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.peer.application.NetworkPeerLookup;
import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeer;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Loader for {@link PartnerServerConnector} instances.
 *
 * <p>This application layer service orchestrates the loading of connector data from
 * various domain sources (established connections, network peers) and transforms them
 * into {@link PartnerServerConnector} aggregates for the forwarding domain.
 *
 * <p><strong>Data Sources:</strong></p>
 * <ul>
 *   <li>{@link EstablishedConnectionReader} - bilateral connections between servers</li>
 *   <li>{@link NetworkPeerLookup} - broadcast network peers</li>
 * </ul>
 *
 * <p><strong>Best Connection Strategy:</strong></p>
 * Both {@link #findByEmailDomain} and {@link #findByUserId} check network peers first
 * (only if peer communication is enabled), then fall back to established connections.
 *
 * @see PartnerServerConnector
 * @see EstablishedConnectionReader
 * @see NetworkPeerLookup
 */
@Service
@RequiredArgsConstructor
public class PartnerServerConnectorLoader {

    private final EstablishedConnectionReader establishedConnectionReader;
    private final NetworkPeerLookup networkPeerLookup;
    private final PeerIdentityKeys peerIdentityKeys;
    /**
     * Peer paths in every method below are gated by this flag, so with peers disabled only
     * established connections are ever returned.
     */
    private final TrustNetworkAvailability trustNetworkAvailability;

    /**
     * Checks if any trust network partner exists that can receive forwarded deliveries.
     *
     * <p>This includes:
     * <ul>
     *   <li>Established (bilateral) connections to other servers</li>
     *   <li>Network peers (if peer communication is enabled and an active identity key exists)</li>
     * </ul>
     *
     * <p>Use this method for decisions like "should forwarding be attempted?"
     *
     * @return {@code true} if at least one trust network partner is available
     */
    public boolean hasAnyConnectorsToPartners() {
        // Established connections are checked first and suffice on their own, without consulting
        // the peer flag or keys.
        if (establishedConnectionReader.hasAnyEstablishedConnections()) {
            return true;
        }
        if (! trustNetworkAvailability.isPeerCommunicationEnabled()) {
            return false;
        }
        // With peers enabled, the answer depends only on an active identity key, not on whether
        // any peer exists; with the flag on and an active key but no peers, this still returns
        // true.
        return peerIdentityKeys.getActive().isPresent();
    }

    /**
     * Finds a connector for the given email domain.
     *
     * <p>Search order (best connection strategy):
     * <ol>
     *   <li>Network peers first</li>
     *   <li>Established connections fallback</li>
     * </ol>
     *
     * @param emailDomain the email domain to find a connector for
     * @return the first available connector, or empty if none found
     */
    public Optional<PartnerServerConnector> findByEmailDomain(ForwardEmailDomainName emailDomain) {
        // Check if peer communication is enabled before querying peers
        if (trustNetworkAvailability.isPeerCommunicationEnabled()) {
            // 1. Try network peers first
            var emailDomainIn = EmailDomain.from(emailDomain.getValue());
            // The forwarding domain name is converted to the peer model's EmailDomain through its
            // string value, since peers are looked up by that type.
            Optional<NetworkPeer> peer = networkPeerLookup.findByEmailDomain(emailDomainIn);
            if (peer.isPresent()) {
                // A peer may be found while from still returns empty, for example when no active
                // identity key exists; that case continues to the established connection lookup.
                Optional<PartnerServerConnector> connector = from(peer.get());
                if (connector.isPresent()) {
                    return connector;
                }
                // Fall through to try established connection
            }
        }

        // 2. Fallback to established connections
        Optional<EstablishedConnection> conn = establishedConnectionReader.findByEmailDomain(emailDomain);

        // Optional.of is used because the established-connection mapping returns a plain connector
        // rather than an Optional.
        if (conn.isPresent()) {
            return Optional.of(from(conn.get()));
        }

        return Optional.empty();
    }

    /**
     * Finds a connector for the given user ID.
     *
     * <p>Search order (best connection strategy):
     * <ol>
     *   <li>Network peers first</li>
     *   <li>Established connections fallback</li>
     * </ol>
     *
     * @param userId the user ID to find a connector for
     * @return the first available connector, or empty if none found
     */
    public Optional<PartnerServerConnector> findByUserId(UserId userId) {

        // Check if peer communication is enabled before querying peers
        if (trustNetworkAvailability.isPeerCommunicationEnabled()) {
            // 1. Try network peers first
            Optional<NetworkPeer> peer = networkPeerLookup.findByUserId(userId);
            // Same order as findByEmailDomain, but peers are matched by user id directly, with no
            // domain conversion.
            if (peer.isPresent()) {
                Optional<PartnerServerConnector> connector = from(peer.get());
                if (connector.isPresent()) {
                    return connector;
                }
                // Fall through to try established connection
            }
        }

        // 2. Fallback to established connections
        Optional<EstablishedConnection> conn = establishedConnectionReader.findByConnectionUserId(userId);
        // Established connections are matched by the connection's user id.
        if (conn.isPresent()) {
            return Optional.of(from(conn.get()));
        }

        return Optional.empty();
    }

    // -------------------------------------------------------------------------------------------------------------
    // Mapping Methods
    // -------------------------------------------------------------------------------------------------------------

    private PartnerServerConnector from(EstablishedConnection connection) {
        return PartnerServerConnector.from(connection);
    }

    private Optional<PartnerServerConnector> from(NetworkPeer networkPeer) {
        // Get the active peer identity key
        Optional<PeerIdentityKey.Active> signingKeyOpt = peerIdentityKeys.getActive();
        if (signingKeyOpt.isEmpty()) {
            // No active key, cannot create peer connector
            return Optional.empty();
        }
        // PartnerServerConnector.from returns an Optional itself, so even with an active key the
        // result may be empty, and callers then fall back to established connections.
        return PartnerServerConnector.from(networkPeer, signingKeyOpt.get());
    }
}
