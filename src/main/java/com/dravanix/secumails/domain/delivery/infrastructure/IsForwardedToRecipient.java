package com.dravanix.secumails.domain.delivery.infrastructure;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Checks whether a message has already been forwarded to a recipient.
 */
public interface IsForwardedToRecipient {

    /**
     * @param messageUuid    message UUID
     * @param recipientEmail recipient to check
     * @param peerUuid       peer UUID of the recipient; may be {@code null}
     * @return {@code true} if the message was already forwarded to this recipient
     */
    boolean isForwardedToRecipient(UUID messageUuid, String recipientEmail, @Nullable UUID peerUuid);
}
