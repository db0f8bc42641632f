package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.trust_networks.domain.peer.model.PeerId;

import java.util.Optional;

/**
 * Port for managing peer capabilities.
 *
 * <p>This interface defines the contract for any implementation responsible for
 * storing, updating, or retrieving capabilities associated with a specific peer
 * in a trust network.
 */
public interface PeerCapabilities {

    /**
     * Updates the capabilities for a given peer.
     *
     * @param peerId the unique identifier of the peer
     * @param capabilities the new {@link Capabilities} to associate with the peer
     */
    void update(PeerId peerId, Capabilities capabilities);

    /**
     * Retrieves the capabilities for a given peer.
     *
     * @param peerId the unique identifier of the peer
     * @return the {@link Capabilities} of the peer, or empty if no capabilities
     *         have been registered for the given peer
     */
    Optional<Capabilities> findByPeerId(PeerId peerId);
}
