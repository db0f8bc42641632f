/*
 * Spring Data JPA repository for peer identity key rows. Methods named by their query are
 * generated from their names. The two annotated queries read and raise the sync event id. Ordering
 * by id descending is how callers pick the newest matching row.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Limit;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface PeerIdentityKeyEntityRepository extends JpaRepository<PeerIdentityKeyDatabaseEntity, Long> {

    Optional<PeerIdentityKeyDatabaseEntity> findByUuid(UUID uuid);

    /**
     * Takes the highest id, so with several rows in the status the newest one is returned.
     */
    Optional<PeerIdentityKeyDatabaseEntity> findFirstByStatusOrderByIdDesc(PeerIdentityKeyDatabaseEntity.Status status);

    Optional<PeerIdentityKeyDatabaseEntity> findFirstByStatusInOrderByIdDesc(
            List<PeerIdentityKeyDatabaseEntity.Status> statuses);

    /**
     * Throws if more than one row matches. csrId is unique, so at most one can.
     */
    Optional<PeerIdentityKeyDatabaseEntity> findByCsrIdAndStatusIn(UUID csrId,
            List<PeerIdentityKeyDatabaseEntity.Status> statuses);

    /**
     * Without a limit this returns the value for every row in the status. Callers pass Limit.of(1)
     * to get only the newest.
     */
    @Query("select e.lastSyncEventId from PeerIdentityKeyDatabaseEntity e where e.status = :status order by e.id desc")
    List<Long> findLastSyncEventId(PeerIdentityKeyDatabaseEntity.Status status, Limit limit);

    /**
     * The lower-than guard makes the update only ever increase the value. It runs in its own
     * transaction because it modifies data.
     */
    @Modifying
    @Transactional
    @Query("UPDATE PeerIdentityKeyDatabaseEntity e SET e.lastSyncEventId = :eventId " +
            "WHERE e.status = :status AND e.lastSyncEventId < :eventId")
    void updateLastSyncEventIdForActive(long eventId, PeerIdentityKeyDatabaseEntity.Status status);
}
