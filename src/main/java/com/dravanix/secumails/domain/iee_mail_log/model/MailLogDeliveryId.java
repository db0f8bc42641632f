/*
 * Wraps a UUID as a delivery identifier. from keeps a given UUID, create draws a new random one,
 * and the Lombok check rejects null.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

/**
 * Eindeutige ID eines {@link MailLogDelivery}.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
public class MailLogDeliveryId {
    @NonNull UUID id;

    public static MailLogDeliveryId from(final UUID uuid) {
        return new MailLogDeliveryId(uuid);
    }

    public static MailLogDeliveryId create() {
        // randomUUID yields a version 4 UUID.
        return new MailLogDeliveryId(UUID.randomUUID());
    }
}
