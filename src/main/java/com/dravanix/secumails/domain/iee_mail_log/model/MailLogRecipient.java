/*
 * Immutable per-recipient log record carrying an id, the address, a delivery status, the
 * encryption method and an optional error text. create mints a fresh id via MailLogEntryId.create,
 * while from rebuilds a record around an existing id. Both go through the private constructor.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;

/**
 * A recipient address of a mail-log entry with its own delivery status.
 */
@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class MailLogRecipient {

  @NonNull MailLogEntryId id;
  @NonNull EmailAddress recipient;
  @NonNull MailLogStatus status;

  @NonNull EncryptionMethod encryptionMethod;

  String errorState;

  public static MailLogRecipient create(
      final EmailAddress recipientEmail,
      final MailLogStatus status,
      final EncryptionMethod encryptionMethod,
      final String errorState) {
    return new MailLogRecipient(
        MailLogEntryId.create(), recipientEmail, status, encryptionMethod, errorState);
  }

  public static MailLogRecipient from(
      final MailLogEntryId id,
      final EmailAddress recipientEmail,
      final MailLogStatus status,
      final EncryptionMethod encryptionMethod,
      final String errorState) {
    return new MailLogRecipient(id, recipientEmail, status, encryptionMethod, errorState);
  }
}
