/*
 * Store contract for identity keys: lookups by id, CSR id or state, applying events through
 * trigger, and a stored numeric sync position.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface PeerIdentityKeys {
    List<PeerIdentityKey> getAll();

    Optional<PeerIdentityKey.Active> getActive();
    Optional<PeerIdentityKey.ActiveOrRegistered> getActiveOrRegistered();
    Optional<PeerIdentityKey> getById(PeerIdentityKeyId peerIdentityKeyId);
    Optional<PeerIdentityKey> getByCsrId(UUID csrId);

    /**
     * Returns the key as it stands after the event is applied.
     */
    PeerIdentityKey trigger(PeerIdentityKeyEvent peerIdentityKeyEvent);

    long getLastSyncEventId();
    void updateLastSyncEventId(long aggregateEventId);
}
