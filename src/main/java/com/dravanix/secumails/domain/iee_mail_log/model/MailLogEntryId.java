/*
 * Wraps a UUID as an entry identifier, a separate type from the delivery id so the two cannot be
 * mixed up. from keeps a given UUID, and create draws a random one.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

/**
 * Eindeutige ID eines {@link MailLogEntry}.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
public class MailLogEntryId {
    @NonNull UUID id;

    public static MailLogEntryId from(final UUID uuid) {
        return new MailLogEntryId(uuid);
    }

    public static MailLogEntryId create() {
        return new MailLogEntryId(UUID.randomUUID());
    }
}
