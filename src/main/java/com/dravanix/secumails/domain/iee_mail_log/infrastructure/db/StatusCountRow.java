/*
 * Projection filled by the per-status aggregate, one row per status present in the window.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.db;

import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatus;

/** Projection row for the per-status totals. */
public interface StatusCountRow {

    MailLogStatus getStatus();

    long getTotal();
}
