/*
 * Forwards a partner's delivery share to its recipients through ReceiveDeliveryFromPartner,
 * tagging the call with the peer linked to the currently authenticated user. Exceptions are caught
 * instead of thrown. After a failed send, the same deliveries are looked up as already sent, and a
 * non-empty match is returned as success. Otherwise the caller gets a FAILED_TO_REGISTER_DELIVERY
 * error on the left of the Either. No state is kept between calls.
 */
package com.dravanix.trust_networks.domain.receive.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.infrastructure.ReceiveDeliveryFromPartner;
import com.dravanix.secumails.domain.delivery.infrastructure.RecipientDeliveryDTO;
import com.dravanix.secumails.domain.delivery.model.SenderDeliveryDTO;
import com.dravanix.trust_networks.domain.peer.model.PeerUsers;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Log4j2
public class SendForwardedDelivery {

    private final ReceiveDeliveryFromPartner receiveDeliveryFromPartner;
    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final PeerUsers peerUsers;

    /**
     * Right holds the Optional returned by the partner call, or, after a failed send, an Optional
     * of the already-sent list; left means the send failed and no already-sent delivery was found.
     */
    public Either<ReceiveError, Optional<List<RecipientDeliveryDTO>>> sendDelivery(final String deliveryShareUuid,
            final boolean suppressNotification,
            final @Nullable List<SenderDeliveryDTO> senderDeliveries) {
        log.info("Sending deliveries for delivery share with UUID: {}", deliveryShareUuid);

        try {
            final var deliveries = receiveDeliveryFromPartner.sendDeliveryFromPartner(deliveryShareUuid,
                    suppressNotification, resolveSendingPeerUuid(), senderDeliveries == null ? List.of() : senderDeliveries);
            return Result.success(deliveries);
        } catch (final Exception e) {
            // The send failed -- if these deliveries had already been sent before,
            // answer with them instead of an error, so the sender need not wait out
            // its backoff. If nothing was sent yet, this is a genuine failure.
            final List<RecipientDeliveryDTO> alreadySent = alreadySentDeliveries(deliveryShareUuid, senderDeliveries);
            if (!alreadySent.isEmpty()) {
                log.info("The send failed because these deliveries were already sent, answering with them rather than making the sender wait out its backoff");
                return Result.success(Optional.of(alreadySent));
            }

            log.error("Error while sending forwarded delivery: {}", e.getMessage(), e);

            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.FAILED_TO_REGISTER_DELIVERY));
        }
    }

    private List<RecipientDeliveryDTO> alreadySentDeliveries(final String deliveryShareUuid,
            final @Nullable List<SenderDeliveryDTO> senderDeliveries) {
        // With no sender deliveries there is nothing to match, so the empty list makes the caller
        // report the original failure.
        if (senderDeliveries == null || senderDeliveries.isEmpty()) {
            return List.of();
        }
        try {
            return receiveDeliveryFromPartner.findAlreadySentDeliveries(deliveryShareUuid, senderDeliveries);
        } catch (final Exception e) {
            // A failing lookup counts as nothing already sent, so the send error, not this one, is
            // what the caller ends up reporting.
            log.warn("Could not check whether the failed send had already been sent: {}", e.getMessage());
            return List.of();
        }
    }

    /**
     * Goes from the authenticated user to the peer user with that user's id, then to its peer id;
     * yields null if either step finds nothing.
     */
    private @Nullable UUID resolveSendingPeerUuid() {
        return findCurrentlyAuthenticatedService.findCurrentlyAuthenticated()
                .flatMap(user -> peerUsers.findByUserId(UserId.from(user.getId().getId())))
                .map(peerUser -> peerUser.getPeerId().getId())
                .orElse(null);
    }
}
