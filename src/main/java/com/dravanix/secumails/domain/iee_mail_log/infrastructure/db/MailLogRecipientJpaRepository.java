/*
 * Holds the recipient-table queries: criteria filtering through the specification executor, plus
 * three JPQL aggregates that reach the delivery's createdAt through the recipient's delivery path.
 * Their select aliases match the getter names of DailyEncryptionMethodCountRow and StatusCountRow,
 * and that match is how Spring Data fills those projections.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.db;

import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatus;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The daily query floors epoch milliseconds by 86400000, so buckets are UTC days: 90_000_000 ms
 * falls in day 1. COUNT counts recipients, not deliveries, so a mail to three recipients adds
 * three. MIN over no rows returns null, which is why the return type is a boxed Long.
 */
public interface MailLogRecipientJpaRepository extends JpaRepository<MailLogRecipientDatabaseEntity, Long>,
        JpaSpecificationExecutor<MailLogRecipientDatabaseEntity> {

    /** Per-day, per-method counts of recipients with the given status since {@code sinceMs}, grouped in SQL. */
    @Query("""
            SELECT FLOOR(r.delivery.createdAt / 86400000) AS dayEpoch,
                   r.encryptionMethod AS encryptionMethod,
                   COUNT(r) AS total
            FROM MailLogRecipientDatabaseEntity r
            WHERE r.delivery.createdAt >= :sinceMs
              AND r.status = :status
            GROUP BY FLOOR(r.delivery.createdAt / 86400000), r.encryptionMethod
            """)
    List<DailyEncryptionMethodCountRow> aggregateDailyByMethodAndStatusSince(
            @Param("sinceMs") long sinceMs,
            @Param("status") MailLogStatus status);

    /** Per-status counts over the [fromMs, toMs) window. */
    @Query("""
            SELECT r.status AS status,
                   COUNT(r) AS total
            FROM MailLogRecipientDatabaseEntity r
            WHERE r.delivery.createdAt >= :fromMs AND r.delivery.createdAt < :toMs
            GROUP BY r.status
            """)
    List<StatusCountRow> aggregateByStatusBetween(
            @Param("fromMs") long fromMs,
            @Param("toMs") long toMs);

    /** Oldest delivery timestamp in the whole log; {@code null} when the table is empty. */
    @Query("SELECT MIN(r.delivery.createdAt) FROM MailLogRecipientDatabaseEntity r")
    Long findEarliestCreatedAtMillis();
}
