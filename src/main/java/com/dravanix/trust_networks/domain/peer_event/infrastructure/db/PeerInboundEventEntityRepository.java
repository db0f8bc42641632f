/*
 * Spring Data repository over the inbound event entity. A derived query reads processable rows
 * oldest first, and bulk JPQL statements change a row's status by event id or delete rows by
 * status and age.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure.db;

import com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEventStatus;

import java.util.List;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PeerInboundEventEntityRepository extends JpaRepository<PeerInboundEventDatabaseEntity, Long> {

    /**
     * Ties on created are broken by id, so the order stays stable across calls.
     */
    List<PeerInboundEventDatabaseEntity> findByStatusInOrderByCreatedAscIdAsc(List<PeerInboundEventStatus> statuses, Pageable pageable);

    /**
     * Bulk updates bypass the persistence context, so entities already loaded keep stale values.
     * An unknown uuid changes no row and raises no error.
     */
    @Modifying
    @Query("UPDATE PeerInboundEventDatabaseEntity e SET e.status = :status, e.processed = :processed WHERE e.uuid = :uuid")
    void updateStatus(@Param("uuid") UUID uuid,
                      @Param("status") PeerInboundEventStatus status,
                      @Param("processed") long processed);

    @Modifying
    @Query("UPDATE PeerInboundEventDatabaseEntity e SET e.status = :status, e.processed = :processed, e.failureCount = :failureCount WHERE e.uuid = :uuid")
    void updateStatusWithFailureCount(@Param("uuid") UUID uuid,
                                      @Param("status") PeerInboundEventStatus status,
                                      @Param("processed") long processed,
                                      @Param("failureCount") int failureCount);

    /**
     * Returns the number of deleted rows. The threshold is exclusive, and rows with a null
     * processed value never match.
     */
    @Modifying
    @Query("DELETE FROM PeerInboundEventDatabaseEntity e WHERE e.status IN :statuses AND e.processed < :threshold")
    int deleteByStatusInAndProcessedBefore(@Param("statuses") List<PeerInboundEventStatus> statuses,
                                           @Param("threshold") long threshold);

}
