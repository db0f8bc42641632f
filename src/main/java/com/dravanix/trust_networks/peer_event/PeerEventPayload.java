package com.dravanix.trust_networks.peer_event;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Payload variants exchanged between FT-Services as peer events. Each
 * variant is either keyed on a share ({@code PublisherOwnedSharePayload})
 * or on a delivery ({@code PublisherOwnedDeliveryPayload}).
 */
public sealed interface PeerEventPayload {

    /**
     * Shared payload fields used to identify a target share on another
     * FT-Service.
     */
    sealed interface PublisherOwnedSharePayload extends PeerEventPayload
            permits DeliveryWithdrawn, DeliveryPasswordReset, SenderSecuPassReset {

        /**
         * UUID of the share the event refers to.
         */
        UUID shareUuid();
    }

    /**
     * Shared payload fields used to identify a per-recipient delivery on
     * another FT-Service.
     */
    sealed interface PublisherOwnedDeliveryPayload extends PeerEventPayload
            permits DeliveryConsumed, DeliveryDownloaded, DeliveryDownloadStarted, RecipientNotNotified {

        /**
         * UUID of the delivery on the publishing node.
         */
        UUID deliveryUuid();

        /**
         * UUID of the delivery on the receiving node, or {@code null} if
         * there is none.
         */
        @Nullable UUID receiverDeliveryUuid();
    }

    // ---- Delivery-facing records ----

    /**
     * The delivery has been downloaded.
     *
     * @param originatorSourceSystemShareUuid source-system share UUID of the
     *                                        publisher
     * @param deliveryUuid                    publisher's delivery UUID
     * @param receiverDeliveryUuid            receiver's delivery UUID, or null
     * @param userUuid                        recipient user
     * @param userEmail                       recipient email
     * @param originUrl                       origin URL of the event
     */
    record DeliveryDownloaded(UUID originatorSourceSystemShareUuid,
                              UUID deliveryUuid,
                              @Nullable UUID receiverDeliveryUuid,
                              UUID userUuid,
                              String userEmail,
                              String originUrl) implements PublisherOwnedDeliveryPayload {
    }

    /**
     * The download of the delivery has been started.
     *
     * @param originatorSourceSystemShareUuid source-system share UUID of the
     *                                        publisher
     * @param deliveryUuid                    publisher's delivery UUID
     * @param receiverDeliveryUuid            receiver's delivery UUID, or null
     * @param userUuid                        recipient user
     * @param userEmail                       recipient email
     * @param ipAddress                       client IP address
     * @param originUrl                       origin URL of the event
     */
    record DeliveryDownloadStarted(UUID originatorSourceSystemShareUuid,
                                   UUID deliveryUuid,
                                   @Nullable UUID receiverDeliveryUuid,
                                   UUID userUuid,
                                   String userEmail,
                                   String ipAddress,
                                   String originUrl) implements PublisherOwnedDeliveryPayload {
    }

    /**
     * The recipient of the delivery has not been notified.
     *
     * @param deliveryUuid         publisher's delivery UUID
     * @param receiverDeliveryUuid receiver's delivery UUID, or null
     */
    record RecipientNotNotified(UUID deliveryUuid,
                                @Nullable UUID receiverDeliveryUuid) implements PublisherOwnedDeliveryPayload {
    }

    /**
     * The delivery has been consumed.
     *
     * @param originatorSourceSystemShareUuid source-system share UUID of the
     *                                        publisher
     * @param deliveryUuid                    publisher's delivery UUID
     * @param receiverDeliveryUuid            receiver's delivery UUID, or null
     * @param userUuid                        consuming user
     * @param userEmail                       consuming user's email
     * @param originUrl                       origin URL of the event
     */
    record DeliveryConsumed(UUID originatorSourceSystemShareUuid,
                            UUID deliveryUuid,
                            @Nullable UUID receiverDeliveryUuid,
                            UUID userUuid,
                            String userEmail,
                            String originUrl) implements PublisherOwnedDeliveryPayload {
    }

    // ---- Share-facing records ----

    /**
     * The share has been withdrawn.
     *
     * @param shareUuid   UUID of the share
     * @param originUrl   origin URL of the event
     */
    record DeliveryWithdrawn(UUID shareUuid, String originUrl) implements PublisherOwnedSharePayload {
    }

    /**
     * The share's password has been reset.
     *
     * @param shareUuid     UUID of the share
     * @param passwordHash  new password hash
     * @param originUrl     origin URL of the event
     */
    record DeliveryPasswordReset(UUID shareUuid, String passwordHash, String originUrl) implements PublisherOwnedSharePayload {
    }

    /**
     * The sender has reset their SecuPass for the share.
     *
     * @param shareUuid  UUID of the share
     * @param originUrl  origin URL of the event
     */
    record SenderSecuPassReset(UUID shareUuid, String originUrl) implements PublisherOwnedSharePayload {
    }
}
