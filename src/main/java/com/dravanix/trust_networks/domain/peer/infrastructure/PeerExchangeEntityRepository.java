/*
 * Spring Data repository for the exchange entity; only the inherited methods are available.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PeerExchangeEntityRepository extends JpaRepository<PeerExchangeDatabaseEntity, Long> {
}
