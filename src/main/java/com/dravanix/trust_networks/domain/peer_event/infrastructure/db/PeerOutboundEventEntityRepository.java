/*
 * Spring Data JPA access to the outbound event table. It has a query that lists users with events
 * in given statuses, a derived query for one user's oldest events, and bulk JPQL updates and
 * deletes that match rows by uuid or by status and age.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure.db;

import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEventStatus;

import java.util.List;
import java.util.UUID;

import org.springframework.data.domain.Limit;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface PeerOutboundEventEntityRepository extends JpaRepository<PeerOutboundEventDatabaseEntity, Long> {

    /**
     * DISTINCT returns each user once, however many rows match. Because SYSTEM_USER_UUID is
     * nullable, rows without a user can add one null entry.
     */
    @Query("SELECT DISTINCT e.systemUserUuid FROM PeerOutboundEventDatabaseEntity e WHERE e.status IN :statuses")
    List<UUID> findDistinctSystemUserUuidsByStatusIn(@Param("statuses") List<PeerOutboundEventStatus> statuses);

    /**
     * Spring builds this query from the method name: rows for one user in the given statuses,
     * oldest created first, cut off at the Limit.
     */
    List<PeerOutboundEventDatabaseEntity> findBySystemUserUuidAndStatusInOrderByCreatedAsc(
            UUID systemUserUuid, List<PeerOutboundEventStatus> statuses, Limit limit);

    /**
     * Bulk update runs directly against the database, so entities already loaded in the
     * persistence context keep their old values. An unknown uuid updates no rows.
     */
    @Modifying
    @Transactional
    @Query("UPDATE PeerOutboundEventDatabaseEntity e SET e.status = :status, e.sent = :timestamp, e.lastUpdated = :timestamp WHERE e.uuid = :uuid")
    void markSent(@Param("uuid") UUID uuid, @Param("status") PeerOutboundEventStatus status, @Param("timestamp") long timestamp);

    @Modifying
    @Transactional
    @Query("UPDATE PeerOutboundEventDatabaseEntity e SET e.status = :status, e.lastUpdated = :timestamp WHERE e.uuid = :uuid")
    void updateStatus(@Param("uuid") UUID uuid, @Param("status") PeerOutboundEventStatus status, @Param("timestamp") long timestamp);

    /**
     * The increment happens in SQL from the stored value, so failureCount 2 becomes 3 without a
     * prior read.
     */
    @Modifying
    @Transactional
    @Query("UPDATE PeerOutboundEventDatabaseEntity e SET e.failureCount = e.failureCount + 1, e.failureStatusCode = :failureStatusCode, " +
            "e.failureErrorCode = :failureErrorCode, e.status = :status, e.lastUpdated = :timestamp WHERE e.uuid = :uuid")
    void recordFailure(@Param("uuid") UUID uuid, @Param("status") PeerOutboundEventStatus status,
                       @Param("failureStatusCode") int failureStatusCode, @Param("failureErrorCode") String failureErrorCode,
                       @Param("timestamp") long timestamp);

    /**
     * Removes only rows strictly older than the threshold: with threshold 10000, lastUpdated 9999
     * is deleted and 10000 is kept. Returns the number of rows removed.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM PeerOutboundEventDatabaseEntity e WHERE e.status IN :statuses AND e.lastUpdated < :threshold")
    int deleteByStatusInAndLastUpdatedBefore(@Param("statuses") List<PeerOutboundEventStatus> statuses, @Param("threshold") long threshold);
}
