/*
 * Carries one delivery's share data, as returned by DeliveryDataPort.loadDeliveryData and
 * ReceiveDeliveryFromPartner.createDeliveryFromPartner. Reading JSON skips unknown fields. Because
 * @JsonIgnore drops the password hash and message UUID in both directions, a DTO built from JSON
 * has null for both.
 */
package com.dravanix.secumails.domain.delivery.infrastructure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.UUID;

/**
 * View of a delivery share.
 *
 * <p>{@code passwordHash} and {@code messageUuid} are excluded from JSON
 * via {@link JsonIgnore}.</p>
 *
 * @param id                   delivery UUID
 * @param subject              subject line
 * @param body                 body text
 * @param sender               sender's email
 * @param securityLevel        security level
 * @param recipients           recipients
 * @param expirationPeriod     expiration period; may be {@code null}
 * @param passwordHash         password hash
 * @param messageUuid          message UUID; may be {@code null}
 * @param suppressNotification whether the recipient notification is suppressed
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record DeliveryShareDTO(
        UUID id,
        String subject,
        String body,
        String sender,
        int securityLevel,
        List<String> recipients,
        Long expirationPeriod,
        @JsonIgnore String passwordHash,
        @JsonIgnore UUID messageUuid,
        boolean suppressNotification
) {
    @JsonIgnore
    public String passwordHash() {
        return passwordHash;
    }

    /**
     * Follows the same pattern as passwordHash(): kept out of JSON, but readable in code, and may
     * be null.
     */
    @JsonIgnore
    public UUID messageUuid() {
        return messageUuid;
    }
}
