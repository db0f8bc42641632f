/*
 * Spring Data JPA repository whose finder and delete are derived from the domain and peerUuid
 * property names.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PeerEmailDomainEntityRepository extends JpaRepository<PeerEmailDomainDatabaseEntity, Long> {

    Optional<PeerEmailDomainDatabaseEntity> findByDomain(String domain);

    void deleteByPeerUuidAndDomain(UUID peerUuid, String domain);
}
