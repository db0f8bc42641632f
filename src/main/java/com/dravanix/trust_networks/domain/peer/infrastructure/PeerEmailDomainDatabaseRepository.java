/*
 * Stores PeerEmailDomain objects as PeerEmailDomainDatabaseEntity rows keyed by the domain string,
 * mapping back through mapToModel, which wraps the columns in EmailDomain and PeerId. Writes
 * either upsert one domain or replace the whole set in a transaction.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomains;
import com.dravanix.trust_networks.domain.peer.model.PeerId;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class PeerEmailDomainDatabaseRepository implements PeerEmailDomains {

    private final PeerEmailDomainEntityRepository entityRepository;

    public PeerEmailDomainDatabaseRepository(PeerEmailDomainEntityRepository entityRepository) {
        this.entityRepository = entityRepository;
    }

    @Override
    public List<PeerEmailDomain> getAll() {
        return entityRepository.findAll().stream()
                .map(this::mapToModel)
                .toList();
    }

    @Override
    public Optional<PeerEmailDomain> getByDomain(EmailDomain domain) {
        // Compares against the exact string from getValue; a domain with no row gives an empty
        // Optional.
        return entityRepository.findByDomain(domain.getValue())
                .map(this::mapToModel);
    }

    @Override
    public PeerEmailDomain save(PeerEmailDomain peerEmailDomain) {
        // Upsert by domain: an existing row keeps its id and is reassigned by overwriting
        // peerUuid, otherwise a new row is built. Example: a domain owned by peer A, saved with
        // peer B, moves to peer B rather than gaining a second row.
        PeerEmailDomainDatabaseEntity entity =
                entityRepository.findByDomain(peerEmailDomain.domain().getValue())
                        .orElse(new PeerEmailDomainDatabaseEntity(
                                peerEmailDomain.domain().getValue(),
                                peerEmailDomain.peerId().getId()));
        entity.peerUuid = peerEmailDomain.peerId().getId();
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    @Override
    @Transactional
    public void replaceAll(List<PeerEmailDomain> domains) {
        // Delete and inserts share one transaction, so a failure rolls both back and the old set
        // remains; the same domain twice in the list breaks the unique constraint and fails the
        // whole call.
        entityRepository.deleteAllInBatch();
        List<PeerEmailDomainDatabaseEntity> entities = domains.stream()
                .map(domain -> new PeerEmailDomainDatabaseEntity(
                        domain.domain().getValue(),
                        domain.peerId().getId()))
                .toList();
        entityRepository.saveAll(entities);
    }

    @Override
    @Transactional
    public void deleteByNetworkPeerIdAndDomain(PeerId peerId, EmailDomain domain) {
        // Deletes only when both peer and domain match, so a domain now owned by another peer is
        // left in place; needs the transaction for the derived delete.
        entityRepository.deleteByPeerUuidAndDomain(peerId.getId(), domain.getValue());
    }

    private PeerEmailDomain mapToModel(PeerEmailDomainDatabaseEntity entity) {
        return PeerEmailDomain.from(
                EmailDomain.from(entity.domain),
                PeerId.from(entity.peerUuid));
    }
}
