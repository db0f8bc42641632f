/*
 * The two final outcomes a recipient's delivery can take.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

/**
 * The delivery status of a mail-log entry.
 */
public enum MailLogStatus {
  DELIVERED,
  FAILED
}
