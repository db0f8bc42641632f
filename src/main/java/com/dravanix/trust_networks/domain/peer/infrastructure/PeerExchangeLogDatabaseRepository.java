/*
 * Keeps, per domain and server URL, the earliest and latest send and receive times of peer
 * exchanges. recordExchange first makes sure the row exists, then runs two conditional updates for
 * the given direction; all statements are native SQL built by nativeQuery.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.trust_networks.domain.peer.model.ExchangeDirection;
import com.dravanix.trust_networks.domain.peer.model.PeerExchangeLog;

import jakarta.persistence.EntityManager;

import java.time.Instant;

import lombok.RequiredArgsConstructor;

import org.hibernate.query.NativeQuery;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
@RequiredArgsConstructor
public class PeerExchangeLogDatabaseRepository implements PeerExchangeLog {

    /**
     * MySQL-style upsert relying on a unique key over the inserted columns; when the row exists,
     * the no-op assignment replaces a duplicate-key error, so repeated or concurrent first records
     * do not fail.
     */
    private static final String ENSURE_ROW = """
            INSERT INTO TRUSTNETWORKS_PEER_EXCHANGE (DOMAIN, SERVER_URL)
            VALUES (:domain, :url)
            ON DUPLICATE KEY UPDATE ID = ID
            """;

    /**
     * Moves FIRST_SENT_AT only from null or backwards, so a late older event still lowers it:
     * stored 5000 with at 3000 sets 3000, while at 7000 changes nothing.
     */
    private static final String FIRST_SENT = """
            UPDATE TRUSTNETWORKS_PEER_EXCHANGE SET FIRST_SENT_AT = :at
            WHERE DOMAIN = :domain AND SERVER_URL = :url
              AND (FIRST_SENT_AT IS NULL OR FIRST_SENT_AT > :at)
            """;

    /**
     * Mirror rule for the latest value: stored 5000 with at 7000 sets 7000, while at 3000 leaves
     * it.
     */
    private static final String LAST_SENT = """
            UPDATE TRUSTNETWORKS_PEER_EXCHANGE SET LAST_SENT_AT = :at
            WHERE DOMAIN = :domain AND SERVER_URL = :url
              AND (LAST_SENT_AT IS NULL OR LAST_SENT_AT < :at)
            """;

    private static final String FIRST_RECEIVED = """
            UPDATE TRUSTNETWORKS_PEER_EXCHANGE SET FIRST_RECEIVED_AT = :at
            WHERE DOMAIN = :domain AND SERVER_URL = :url
              AND (FIRST_RECEIVED_AT IS NULL OR FIRST_RECEIVED_AT > :at)
            """;

    private static final String LAST_RECEIVED = """
            UPDATE TRUSTNETWORKS_PEER_EXCHANGE SET LAST_RECEIVED_AT = :at
            WHERE DOMAIN = :domain AND SERVER_URL = :url
              AND (LAST_RECEIVED_AT IS NULL OR LAST_RECEIVED_AT < :at)
            """;

    private final EntityManager entityManager;

    /**
     * REQUIRES_NEW gives the log its own transaction, so a failure here rolls back only these
     * statements, not a caller's transaction.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void recordExchange(String domain, String serverUrl, Instant occurredAt, ExchangeDirection direction) {
        long at = occurredAt.toEpochMilli();

        nativeQuery(ENSURE_ROW)
                .setParameter("domain", domain)
                .setParameter("url", serverUrl)
                .executeUpdate();

        // Any direction other than SENT is recorded as received.
        if (direction == ExchangeDirection.SENT) {
            widen(FIRST_SENT, domain, serverUrl, at);
            widen(LAST_SENT, domain, serverUrl, at);
        } else {
            widen(FIRST_RECEIVED, domain, serverUrl, at);
            widen(LAST_RECEIVED, domain, serverUrl, at);
        }
    }

    // Runs one of the conditional updates, which only move a timestamp if it extends the recorded range.
    private void widen(String statement, String domain, String serverUrl, long at) {
        nativeQuery(statement)
                .setParameter("domain", domain)
                .setParameter("url", serverUrl)
                .setParameter("at", at)
                .executeUpdate();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private NativeQuery<?> nativeQuery(String sql) {
        // Registering the entity class tells Hibernate this raw SQL touches that entity's table,
        // so it can flush pending changes first and drop cached data for it afterwards.
        return entityManager.createNativeQuery(sql).unwrap(NativeQuery.class)
                .addSynchronizedEntityClass(PeerExchangeDatabaseEntity.class);
    }
}
