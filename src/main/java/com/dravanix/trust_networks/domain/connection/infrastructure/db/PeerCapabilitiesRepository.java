/*
 * Adapts the peer capabilities entity repository to the domain PeerCapabilities port. It maps
 * between domain capabilities and the stored JSON form through the mapper. Reads are plain
 * lookups; writes run in one transaction that locks any existing row before replacing its value.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import com.dravanix.trust_networks.domain.connection.model.Capabilities;
import com.dravanix.trust_networks.domain.connection.model.PeerCapabilities;
import com.dravanix.trust_networks.domain.peer.model.PeerId;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@RequiredArgsConstructor
class PeerCapabilitiesRepository implements PeerCapabilities {

    private final PeerCapabilitiesEntityRepository entityRepository;

    @Override
    public Optional<Capabilities> findByPeerId(PeerId peerId) {
        return entityRepository.findByPeerId(peerId.getId())
            .map(entity -> PartnerCapabilitiesDbDtoMapper.toCapabilities(entity.getCapabilities()));
    }

    @Override
    @Transactional
    public void update(PeerId peerId, Capabilities capabilities) {
        final var dto = PartnerCapabilitiesDbDtoMapper.toDto(capabilities);
        // Locking serialises concurrent updates for the same peer until commit. When no row exists
        // yet, nothing is locked.
        var update = entityRepository.findByPeerIdForUpdate(peerId.getId());
        if (update.isEmpty()) {
            // The first write for a peer inserts a row; the unique peer id column allows only one
            // row per peer.
            entityRepository.save(new PeerCapabilitiesDatabaseEntity(peerId.getId(), dto));
        } else {
            var entity = update.get();
            entity.setCapabilities(dto);
            entityRepository.save(entity);
        }
    }
}
