/*
 * Spring Data JPA repository for the rows that link a peer UUID to a user UUID. It offers lookups
 * from either side, plus one locking lookup for read-modify-write flows that must serialise on a
 * peer.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import jakarta.persistence.LockModeType;
import jakarta.persistence.QueryHint;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

/**
 * Persists the link between a peer and its user id.
 */
public interface PeerUserEntityRepository extends JpaRepository<PeerUserDatabaseEntity, Long> {
    /**
     * Derived query on peerId; it returns empty when no row links the peer.
     */
    Optional<PeerUserDatabaseEntity>  findByPeerId(UUID peerId);

    /**
     * Finds a peer user by peer ID with a pessimistic write lock.
     *
     * @param peerId the peer identifier
     * @return the peer user entity locked for update
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Query("select e from PeerUserDatabaseEntity e where e.peerId = :peerId")
    @QueryHints({
            // Waits at most 5000 milliseconds for the row lock; after that the persistence
            // provider gives up with a lock exception instead of blocking further.
            @QueryHint(name = "jakarta.persistence.lock.timeout", value = "5000")
    })
    Optional<PeerUserDatabaseEntity> findByPeerIdForUpdate(@Param("peerId") UUID peerId);

    Optional<PeerUserDatabaseEntity>  findByUserId(UUID userId);
}
