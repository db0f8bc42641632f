/*
 * Manages the records of deliveries forwarded to partner servers. Callers get or create one record
 * per share and recipient, create the local forwarded deliveries with createForwardedDeliveries,
 * send them, and then pass the returned recipient-to-UUID map into handleForwardingResult. That
 * method marks every record as failed or sent and records the partner's answer on each local
 * forwarded delivery. Changes to records go through TrustNetworksDeliveries.trigger, using values
 * such as a created event or the results of failed(...) and sent(...). Read access maps records to
 * DTO statuses.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.secumails.domain.delivery.infrastructure.CreateForwardedDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardedDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveries;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveryCreatedEvent;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksOutstandingDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksOutstandingFailedDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksPendingDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksPermanentlyFailedDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksSentDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.trust_networks.forwarding.GetTrustNetworksDeliveries;
import com.dravanix.trust_networks.forwarding.TrustNetworksDeliveryDto;
import com.dravanix.trust_networks.forwarding.TrustNetworksDeliveryDtoStatus;
import com.dravanix.trust_networks.forwarding.event.TrustNetworksDeliveriesSentEvent;

import io.vavr.control.Either;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jspecify.annotations.Nullable;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service that manages trust networks deliveries and their forwarding to partner servers.
 */
@Service
@Log4j2
@AllArgsConstructor
public class TrustNetworksDeliveryService implements GetTrustNetworksDeliveries {

    /**
     * Store for the records: holds the lookups and deletes, and trigger applies the created,
     * failed and sent transitions.
     */
    private final TrustNetworksDeliveries trustNetworksDeliveries;

    /**
     * Creates local forwarded deliveries and records partner answers on them, keyed by the local
     * delivery UUID it returns.
     */
    private final CreateForwardedDelivery createForwardedDelivery;

    /**
     * Used only for the best-effort sent-tracking event in handleForwardingResult.
     */
    private final DomainEventPublisher domainEventPublisher;

    public List<TrustNetworksDelivery> findAllById(List<UUID> ids) {
        return trustNetworksDeliveries.findAllById(ids);
    }

    public List<TrustNetworksOutstandingFailedDelivery> findAllFailed() {
        return trustNetworksDeliveries.findAllOutstandingFailed();
    }

    /**
     * Idempotent get-or-create for a delivery share and recipient.
     *
     * <p>An existing delivery is returned as-is, otherwise a new delivery is created. If the insert
     * fails with a {@link DataIntegrityViolationException} because a concurrent caller created the
     * same delivery, the delivery is looked up again and returned.
     */
    @Transactional
    public TrustNetworksDelivery getOrCreate(UUID deliveryShareUuid, String recipientEmail) {
        // Lookup first, so a repeated call for the same share and recipient returns the stored
        // record without attempting an insert.
        Optional<TrustNetworksDelivery> existing = trustNetworksDeliveries
            .findByDeliveryShareUuidAndRecipientEmail(deliveryShareUuid, recipientEmail);
        if (existing.isPresent()) {
            return existing.get();
        }
        try {
            // The check above and this insert are not atomic, so two callers can both get here.
            // The one that loses surfaces as the DataIntegrityViolationException handled below.
            return trustNetworksDeliveries.trigger(
                TrustNetworksDeliveryCreatedEvent.now(deliveryShareUuid, recipientEmail)
            );
        } catch (DataIntegrityViolationException e) {
            // A concurrent caller inserted the row between our check and insert — fall back to the
            // re-find so this call is genuinely idempotent.
            return trustNetworksDeliveries
                .findByDeliveryShareUuidAndRecipientEmail(deliveryShareUuid, recipientEmail)
                .orElseThrow(() -> new IllegalStateException(
                    "Failed to retrieve delivery for " + deliveryShareUuid
                        + " after concurrent creation", e));
        }
    }

    @Transactional
    public void deleteByDeliveryShareUuid(UUID deliveryShareUuid) {
        // Reuses the bulk delete with a one-element list, so both delete paths share one query.
        trustNetworksDeliveries.deleteByDeliveryShareUuidIn(java.util.List.of(deliveryShareUuid));
    }

    @Transactional
    public void deleteByDeliveryShareUuids(java.util.List<UUID> deliveryShareUuids) {
        trustNetworksDeliveries.deleteByDeliveryShareUuidIn(deliveryShareUuids);
    }

    /**
     * Creates one local forwarded delivery per recipient, either for the connector's peer or over
     * the connection, and returns each recipient's local delivery UUID, keyed by lower-cased
     * recipient email.
     */
    public Map<String, UUID> createForwardedDeliveries(PartnerServerConnector connector,
                                                       List<TrustNetworksOutstandingDelivery> deliveries) {
        // A LinkedHashMap keeps the input order of deliveries. If two recipients differ only by
        // case, they share a key, and the later put replaces the earlier UUID.
        Map<String, UUID> rowUuidByRecipient = new LinkedHashMap<>();
        for (var delivery : deliveries) {
            // A pattern switch with no default compiles only while these two cases cover every
            // connector type. Adding a new connector type forces a new branch here.
            UUID deliveryUuid = switch (connector) {
                // Peer-based forwarding also passes the peer id. The connection-based branch below
                // needs only the share and the recipient.
                case PartnerServerConnector.PeerBased peerBased ->
                    createForwardedDelivery.createForPeer(
                        delivery.getDeliveryShareId(),
                        delivery.getRecipientEmail(),
                        peerBased.getPeerId().getId()
                    );
                case PartnerServerConnector.ConnectionBased _ ->
                    createForwardedDelivery.createOverConnection(
                        delivery.getDeliveryShareId(),
                        delivery.getRecipientEmail()
                    );
            };
            rowUuidByRecipient.put(delivery.getRecipientEmail().toLowerCase(Locale.ROOT), deliveryUuid);
        }
        return rowUuidByRecipient;
    }

    /**
     * Records the forwarding outcome. On failure every delivery is marked as failed; on success the
     * partner's answer is recorded on each local forwarded delivery, every delivery is marked as
     * sent and a tracking event is published.
     *
     * @param rowUuidByRecipient local forwarded delivery UUID per lower-cased recipient email, as
     *     returned by {@link #createForwardedDeliveries}.
     */
    @Transactional
    public void handleForwardingResult(PartnerServerConnector connector,
                                       List<TrustNetworksOutstandingDelivery> deliveries,
                                       Either<ForwardingError, ForwardedDelivery> result,
                                       Map<String, UUID> rowUuidByRecipient) {
        // On failure, each delivery gets the same ForwardingError, and no forwarded delivery is
        // touched.
        if (result.isLeft()) {
            for (var delivery : deliveries) {
                trustNetworksDeliveries.trigger(delivery.failed(result.getLeft()));
            }
        } else if (result.isRight()) {
            for (var delivery : deliveries) {
                var recipientEmail = delivery.getRecipientEmail();
                // The partner's delivery UUID for this recipient, if the partner created one.
                var remoteDeliveryUuid = result.get().deliveryUuidForRecipient(recipientEmail);

                // Same lower-casing as in createForwardedDeliveries. A recipient missing from the
                // map yields null, so no answer is recorded and sent(...) receives null.
                var rowUuid = rowUuidByRecipient.get(recipientEmail.toLowerCase(Locale.ROOT));
                recordPartnerAnswerIfPossible(delivery, rowUuid, remoteDeliveryUuid);

                // Runs even when recording the answer was skipped or failed, because
                // recordPartnerAnswerIfPossible never throws.
                trustNetworksDeliveries.trigger(delivery.sent(rowUuid));
            }

            // Best-effort tracking: a publish failure is logged but must NOT roll back or fail an
            // otherwise-successful forward.
            if (!deliveries.isEmpty()) {
                // One event covers the whole batch: the share id comes from the first delivery,
                // and the count is the list size, so three recipients give one event with count 3.
                // The isEmpty guard is needed because getFirst throws on an empty list.
                try {
                    domainEventPublisher.publish(
                        TrustNetworksDeliveriesSentEvent.from(
                            deliveries.getFirst().getDeliveryShareId(),
                            result.get().id(),
                            connector.getPartnerUrl(),
                            deliveries.size()
                        )
                    );
                } catch (Exception e) {
                    // The exception is swallowed so it cannot leave this @Transactional method and
                    // roll back the sent transitions triggered above.
                    log.warn("Failed to publish TrustNetworksDeliveriesSentEvent for tracking, transaction will still be committed", e);
                }
            }
        }
    }

    /**
     * Records the partner's answer on the local forwarded delivery {@code rowUuid}. A
     * {@code remoteDeliveryUuid} of {@code null} records the answer without a remote delivery.
     *
     * <p>Nothing is recorded when there is no local forwarded delivery. A failure is logged as an
     * error but does not fail the otherwise successful forward.
     */
    private void recordPartnerAnswerIfPossible(TrustNetworksOutstandingDelivery delivery,
                                               @Nullable UUID rowUuid,
                                               @Nullable UUID remoteDeliveryUuid) {
        // No local forwarded delivery, so there is nothing to attach the answer to.
        if (rowUuid == null) {
            return;
        }
        try {
            // Which of the two calls is made depends only on whether the partner returned a
            // delivery UUID for this recipient.
            if (remoteDeliveryUuid != null) {
                createForwardedDelivery.recordPartnerAnswer(rowUuid, remoteDeliveryUuid);
            } else {
                createForwardedDelivery.recordPartnerAnswerWithoutDelivery(rowUuid);
            }
        } catch (Exception e) {
            // The catch covers both recording calls, and the caller goes on to mark the delivery
            // as sent either way.
            log.error(
                "Failed to record the partner answer on forwarded delivery [{}] for trust networks "
                    + "delivery [{}] and remote delivery [{}]. The send is complete but the row stays "
                    + "unsent and nothing will repair it.",
                rowUuid, delivery.getId(), remoteDeliveryUuid, e
            );
        }
    }

    /**
     * Not-sent trust-network deliveries for a share, mapped to DTOs.
     */
    public List<TrustNetworksDeliveryDto> getNotSentByDeliveryShareUuid(UUID deliveryShareUuid) {
        // Filtering to not-sent records is done by the store. This method only maps each record.
        return trustNetworksDeliveries.findNotSentByDeliveryShareUuid(deliveryShareUuid)
            .stream()
            .map(TrustNetworksDeliveryService::mapToTrustNetworkDeliveryDto)
            .toList();
    }

    private static TrustNetworksDeliveryDto mapToTrustNetworkDeliveryDto(TrustNetworksDelivery delivery) {
        // An exhaustive switch over the record types. Both failure kinds exist, and each keeps its
        // own DTO status instead of being merged.
        var status = switch (delivery) {
            case TrustNetworksOutstandingFailedDelivery _ -> TrustNetworksDeliveryDtoStatus.FAILED;
            case TrustNetworksPendingDelivery _ -> TrustNetworksDeliveryDtoStatus.PENDING;
            case TrustNetworksSentDelivery _ -> TrustNetworksDeliveryDtoStatus.SENT;
            case TrustNetworksPermanentlyFailedDelivery _ -> TrustNetworksDeliveryDtoStatus.FAILED_PERMANENTLY;
        };

        // Only a sent record carries a delivery UUID. Every other status maps to a null UUID in
        // the DTO.
        return new TrustNetworksDeliveryDto(
            delivery.getRecipientEmail(),
            delivery.getCreated(),
            status,
            delivery instanceof TrustNetworksSentDelivery sent ? sent.getDeliveryUuid() : null
        );
    }
}
