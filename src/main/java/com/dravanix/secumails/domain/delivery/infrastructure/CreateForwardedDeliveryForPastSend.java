package com.dravanix.secumails.domain.delivery.infrastructure;

import java.util.Optional;
import java.util.UUID;

/**
 * Retroactive forward of an earlier outgoing send to a contact.
 */
public interface CreateForwardedDeliveryForPastSend {

    /**
     * Attempts to add the contact retroactively as a recipient of the send
     * made at {@code sentAt}.
     *
     * @param outgoingDeliveryUuid delivery UUID of the outgoing send
     * @param contactEmail         recipient email of the contact
     * @param sentAt               Unix timestamp ms of the original send
     * @return forwarded-delivery UUID on success, {@link Optional#empty()}
     *         if no forward was created
     */
    Optional<UUID> createForPastSend(UUID outgoingDeliveryUuid, String contactEmail, long sentAt);
}
