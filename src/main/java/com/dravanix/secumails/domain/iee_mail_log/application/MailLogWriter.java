package com.dravanix.secumails.domain.iee_mail_log.application;

import com.dravanix.secumails.domain.iee_mail_log.model.MailLogDelivery;

/**
 * Mutation-side mail-log port, consumed by {@link MailLogService}. The domain service validates the
 * caller-supplied values and assembles the delivery aggregate handed to this port.
 */
public interface MailLogWriter {

  /** Persists the assembled delivery. */
  void save(MailLogDelivery delivery);
}
