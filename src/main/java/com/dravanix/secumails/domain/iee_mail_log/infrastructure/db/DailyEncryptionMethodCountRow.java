/*
 * Read-only projection filled by the recipient repository's daily aggregate query, one row per day
 * and method, with its getters matched by name to the query's select aliases.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.db;

import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;

/** Projection row for the per-day per-method recipient counts. */
public interface DailyEncryptionMethodCountRow {

    /** Epoch day: milliseconds since epoch floor-divided by the 86_400_000 ms day length. */
    long getDayEpoch();

    EncryptionMethod getEncryptionMethod();

    /** Recipient count for the day/method bucket. */
    long getTotal();
}
