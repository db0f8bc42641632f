/*
 * Validates incoming peer notification events, dispatches each one by the type of its data payload
 * to a private handler, and turns the outcome into either an acknowledgement or one of three Error
 * values. Domain approved, pending and invalid events update the claim status through
 * RegisteredEmailDomainService; if that update fails, the failure is only logged and the event is
 * still acknowledged. Activation events go to ActivatePeer, and its error codes are mapped to
 * acknowledge, retry or server error. Opt-out events invalidate the current identity key and then
 * persist a config flag.
 */
package com.dravanix.trust_networks.domain.peer.application;

import com.dravanix.config.application.StoreConfig;
import com.dravanix.config.application.dto.ConfigKey;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto.NotificationEventDto;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeyEvent;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.peer.model.RegistryDomainStatus;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor
public class NotificationEventService {

    /**
     * BAD_REQUEST marks missing required fields; SERVICE_UNAVAILABLE is returned only for a key
     * still in CREATED status during activation; INTERNAL_SERVER_ERROR covers activation server
     * errors and a failed opt-out flag write.
     */
    public enum Error {
        BAD_REQUEST,
        SERVICE_UNAVAILABLE,
        INTERNAL_SERVER_ERROR
    }

    private final RegisteredEmailDomainService registeredEmailDomainService;
    private final ActivatePeer activatePeer;
    private final PeerIdentityKeys peerIdentityKeys;
    private final StoreConfig storeConfig;

    /**
     * Handles an incoming notification event by routing it to the appropriate handler based on
     * the event type (domain status events, peer activation, opt-out, or unknown).
     *
     * @param event The notification event DTO containing peer ID and event type data
     * @return Either an Error if the event is invalid or could not be processed, or Success if acknowledged
     */
    public Either<Error, Void> handleEvent(final NotificationEventDto event) {
        // Every event type needs a peer id, although only activation reads it, so a domain event
        // without one is also rejected.
        if (event.peerId() == null) {
            return Result.fail(Error.BAD_REQUEST);
        }
        if (event.data() == null) {
            return Result.fail(Error.BAD_REQUEST);
        }

        final var type = event.data();
        // This switch expression has no default branch, so it compiles only while these six cases
        // cover every subtype of data(); a new event type needs a case here.
        return switch (type) {
            case NotificationEventDto.PeerNotificationEventType.DomainApproved approved ->
                    handleDomainEvent(approved.domain(), RegistryDomainStatus.APPROVED);
            case NotificationEventDto.PeerNotificationEventType.DomainPending pending ->
                    handleDomainEvent(pending.domain(), RegistryDomainStatus.PENDING);
            case NotificationEventDto.PeerNotificationEventType.DomainInvalid invalid ->
                    handleDomainInvalidEvent(invalid);
            case NotificationEventDto.PeerNotificationEventType.PeerActivated peerActivated ->
                    handlePeerActivated(event, peerActivated);
            case NotificationEventDto.PeerNotificationEventType.PeerOptedOut ignored -> handlePeerOptedOut();
            case NotificationEventDto.PeerNotificationEventType.Unknown ignored -> handleUnknownEvent(event);
        };
    }

    /**
     * Shared by APPROVED and PENDING events, which differ only in the status passed on.
     */
    private Either<Error, Void> handleDomainEvent(@Nullable String domain, RegistryDomainStatus status) {
        if (domain == null) {
            return Result.fail(Error.BAD_REQUEST);
        }

        // A failed update is logged and dropped, and success is returned anyway, so the sender
        // does not redeliver an update that could not be applied.
        registeredEmailDomainService.updateDomainClaimStatus(domain, status)
                .peekLeft(e -> log.warn("Domain claim status update for '{}' could not be applied: {}, but is still acknowledged.", domain, e));

        return Result.success(null);
    }

    /**
     * Compared with case-sensitive equals against the event's error reason.
     */
    private static final String FTN_REJECTED = "FTN_REJECTED";

    /**
     * Handles a domain invalidation event by routing to the appropriate service method
     * based on the error reason. FTN_REJECTED errors go to rejectDomain, all others to errorDomain.
     */
    private Either<Error, Void> handleDomainInvalidEvent(NotificationEventDto.PeerNotificationEventType.DomainInvalid event) {
        if (event.domain() == null) {
            return Result.fail(Error.BAD_REQUEST);
        }

        // A null error reason makes equals return false, so it is routed to errorDomain along with
        // any other non-matching reason.
        final var result = FTN_REJECTED.equals(event.error())
                ? registeredEmailDomainService.rejectDomain(event.domain(), event.error())
                : registeredEmailDomainService.errorDomain(event.domain(), event.error());

        result.peekLeft(e -> log.warn("Domain claim status update for '{}' could not be applied: {}, but is still acknowledged.", event.domain(), e));

        return Result.success(null);
    }

    private Either<Error, Void> handlePeerActivated(NotificationEventDto event, NotificationEventDto.PeerNotificationEventType.PeerActivated peerActivated) {
        // Both fields are required; the peer id was already checked in handleEvent.
        if (peerActivated.csrId() == null || peerActivated.certificatePem() == null) {
            return Result.fail(Error.BAD_REQUEST);
        }

        final var result = activatePeer.activate(event.peerId(), peerActivated.csrId(), peerActivated.certificatePem());
        if (Result.hasFailed(result)) {
            // This enum switch has no default, so a new activation error constant fails
            // compilation until it is mapped here.
            return switch (result.getLeft()) {
                // Acknowledged without retry
                case PEER_NOT_FOUND, CSR_NOT_FOUND, WRONG_PEER_IDENTITY_KEY_STATUS_ACTIVE, WRONG_PEER_IDENTITY_KEY_STATUS_INVALID ->
                        Result.success(null);

                // Retriable
                case WRONG_PEER_IDENTITY_KEY_STATUS_CREATED -> Result.fail(Error.SERVICE_UNAVAILABLE);

                // Server errors
                case INVALID_CERTIFICATE, UPDATE_FAILED -> Result.fail(Error.INTERNAL_SERVER_ERROR);
            };
        }

        return Result.success(null);
    }

    private Either<Error, Void> handlePeerOptedOut() {
        // The key is invalidated before the flag is written, and invalidation is not undone if the
        // write fails; with no active or registered key, only the flag is stored.
        peerIdentityKeys.getActiveOrRegistered()
                .ifPresent(key -> peerIdentityKeys.trigger(PeerIdentityKeyEvent.Invalidated.now(key.getId())));

        final var result = storeConfig.storeValue(ConfigKey.of("dravanix.trustnetworks.opted.out"), true);
        // storeValue reports failure through a present value; an empty result means the flag was
        // stored.
        if (result.isPresent()) {
            log.error("Failed to persist FTN opt-out flag: {}. Returning error so the registry retries.", result.get());
            return Result.fail(Error.INTERNAL_SERVER_ERROR);
        }
        log.info("Peer opted out from Global FTN. All trust network features are now disabled.");
        return Result.success(null);
    }

    private Either<Error, Void> handleUnknownEvent(NotificationEventDto event) {
        // Unknown events are acknowledged rather than rejected, so the sender will not retry them.
        log.warn("Unknown notification event '{}' received, will be ignored.", event.type());
        return Result.success(null);
    }

}
