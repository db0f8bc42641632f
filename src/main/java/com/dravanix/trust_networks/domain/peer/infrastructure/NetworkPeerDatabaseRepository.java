/*
 * Stores NetworkPeer objects as NetworkPeerDatabaseEntity rows, converting back through mapToModel
 * and keyed by the peer UUID rather than the row id. save updates or inserts one peer, while
 * replaceAll swaps the whole table inside one transaction.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.trust_networks.domain.peer.model.NetworkPeer;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeers;
import com.dravanix.trust_networks.domain.peer.model.PeerId;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class NetworkPeerDatabaseRepository implements NetworkPeers {

    private final NetworkPeerEntityRepository entityRepository;

    public NetworkPeerDatabaseRepository(NetworkPeerEntityRepository entityRepository) {
        this.entityRepository = entityRepository;
    }

    @Override
    public List<NetworkPeer> getAll() {
        return entityRepository.findAll().stream()
                .map(this::mapToModel)
                .toList();
    }

    @Override
    public Optional<NetworkPeer> getByUuid(PeerId id) {
        return entityRepository.findByUuid(id.getId())
                .map(this::mapToModel);
    }

    @Override
    public NetworkPeer save(NetworkPeer networkPeer) {
        // Upsert by UUID: an existing row is reused so its generated id is kept, otherwise a new
        // entity is built; the url is then set in either case.
        NetworkPeerDatabaseEntity entity =
                entityRepository.findByUuid(networkPeer.id().getId())
                        .orElse(new NetworkPeerDatabaseEntity(networkPeer.id().getId(), networkPeer.url()));
        entity.url = networkPeer.url();
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    @Override
    @Transactional
    public void replaceAll(List<NetworkPeer> peers) {
        // Delete and inserts share one transaction, so a failure in saveAll rolls back the delete
        // and the old peers remain; a UUID repeated in the list breaks the unique constraint and
        // fails the whole call.
        entityRepository.deleteAllInBatch();
        List<NetworkPeerDatabaseEntity> entities = peers.stream()
                .map(peer -> new NetworkPeerDatabaseEntity(peer.id().getId(), peer.url()))
                .toList();
        entityRepository.saveAll(entities);
    }

    @Override
    @Transactional
    public void deleteByUuid(PeerId id) {
        // Spring Data derived deletes need an active transaction, hence @Transactional; an unknown
        // UUID deletes nothing.
        entityRepository.deleteByUuid(id.getId());
    }

    private NetworkPeer mapToModel(NetworkPeerDatabaseEntity entity) {
        return NetworkPeer.from(
                PeerId.from(entity.uuid),
                entity.url);
    }
}
