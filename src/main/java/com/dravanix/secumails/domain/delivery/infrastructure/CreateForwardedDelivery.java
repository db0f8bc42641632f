package com.dravanix.secumails.domain.delivery.infrastructure;

import java.util.UUID;

/**
 * Creates forwarded deliveries for recipients of a delivery and records
 * partner answers to outgoing deliveries.
 */
public interface CreateForwardedDelivery {

    /**
     * Creates a forwarded delivery for the recipient matching
     * {@code recipientEmail}, linked to the supplied {@code peerUuid}.
     *
     * @param remoteDeliveryUuid the delivery UUID
     * @param recipientEmail     recipient email
     * @param peerUuid           peer link of the recipient
     * @return UUID of the forwarded delivery
     */
    UUID createForPeer(UUID remoteDeliveryUuid, String recipientEmail, UUID peerUuid);

    /**
     * Creates a forwarded delivery for the recipient with
     * {@code recipientEmail}, sent over a connection.
     *
     * @return UUID of the forwarded delivery
     */
    UUID createOverConnection(UUID remoteDeliveryUuid, String recipientEmail);

    /**
     * Records a partner answer for the outgoing {@code localDeliveryUuid}.
     *
     * @param localDeliveryUuid   local delivery UUID
     * @param partnerDeliveryUuid partner's delivery UUID for the same event
     */
    void recordPartnerAnswer(UUID localDeliveryUuid, UUID partnerDeliveryUuid);

    /**
     * Records a partner answer for the outgoing {@code localDeliveryUuid} that
     * came without a partner delivery.
     */
    void recordPartnerAnswerWithoutDelivery(UUID localDeliveryUuid);
}
