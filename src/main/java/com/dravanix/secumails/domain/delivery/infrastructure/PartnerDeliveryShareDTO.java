package com.dravanix.secumails.domain.delivery.infrastructure;

/**
 * Payload for a delivery received from a partner ({@link ReceiveDeliveryFromPartner}).
 *
 * @param subject                subject of the share
 * @param message                body/message of the share
 * @param securityLevel          security level
 * @param sender                 sender's email
 * @param recipients             recipients as a joined string
 * @param expirationPeriodDays   expiration in days
 * @param sourceSystemShareUuid  share UUID on the source system
 * @param passwordHash           password hash of the share
 * @param suppressNotification   {@code true} to skip the recipient notification
 */
public record PartnerDeliveryShareDTO(
        String subject,
        String message,
        int securityLevel,
        String sender,
        String recipients,
        int    expirationPeriodDays,
        String sourceSystemShareUuid,
        String passwordHash,
        boolean suppressNotification
) {
}
