/*
 * Spring Data JPA repository whose finder and delete are derived from the uuid property name.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NetworkPeerEntityRepository extends JpaRepository<NetworkPeerDatabaseEntity, Long> {

    Optional<NetworkPeerDatabaseEntity> findByUuid(UUID uuid);

    void deleteByUuid(UUID uuid);
}
