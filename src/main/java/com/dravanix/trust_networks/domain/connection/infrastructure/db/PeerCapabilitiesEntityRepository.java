/*
 * Spring Data repository for peer capabilities rows. It offers a plain lookup by peer id and a
 * locking lookup used just before a row is changed.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import jakarta.persistence.LockModeType;
import jakarta.persistence.QueryHint;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface PeerCapabilitiesEntityRepository extends JpaRepository<PeerCapabilitiesDatabaseEntity, Long> {

    Optional<PeerCapabilitiesDatabaseEntity> findByPeerId(UUID uuid);

    /**
     * Takes a pessimistic write lock on the matching row until the transaction ends, waiting up to
     * 5000 ms for it. It therefore needs an active transaction.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Query("select e from PeerCapabilitiesDatabaseEntity e where e.peerId = :peerId")
    @QueryHints(@QueryHint(name = "jakarta.persistence.lock.timeout", value = "5000"))
    Optional<PeerCapabilitiesDatabaseEntity> findByPeerIdForUpdate(@Param("peerId") UUID peerId);

}
