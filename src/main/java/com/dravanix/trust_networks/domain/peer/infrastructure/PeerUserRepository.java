/*
 * Adapts the Spring Data peer-user repository to the PeerUsers domain port. Each lookup unwraps
 * the domain id to its UUID, runs the query and converts any row found through mapToModel, so
 * callers only ever see PeerUser values.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerUsers;
import com.dravanix.trust_networks.domain.user.model.PeerUser;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Repository;

/**
 * Creates and loads the domain object representing the peer user.
 */
@AllArgsConstructor
@Repository
public class PeerUserRepository implements PeerUsers {

    private final PeerUserEntityRepository entityRepository;

    @Override
    public Optional<PeerUser> findByPeerId(PeerId id) {
        return entityRepository.findByPeerId(id.getId()).map(this::mapToModel);
    }

    @Override
    public Optional<PeerUser> findByPeerIdForUpdate(PeerId id) {
        // Same lookup as findByPeerId but with the pessimistic write lock, which is held until the
        // surrounding transaction ends.
        return entityRepository.findByPeerIdForUpdate(id.getId()).map(this::mapToModel);
    }

    @Override
    public Optional<PeerUser> findByUserId(UserId id) {
        return entityRepository.findByUserId(id.getId()).map(this::mapToModel);
    }

    @Override
    public PeerUser create(PeerId peerId, UserId userId) {
        // The entity constructor takes the user id first and the peer id second, the reverse of
        // this method's parameters; the saved entity is mapped back to the model.
        return mapToModel(entityRepository.save(new PeerUserDatabaseEntity(userId.getId(), peerId.getId())));
    }

    private PeerUser mapToModel(PeerUserDatabaseEntity e) {
        return PeerUser.from(PeerId.from(e.peerId), UserId.from(e.userId));
    }
}
