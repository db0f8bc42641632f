/*
 * The delivery domain's side of the partners' peer events: which shares and deliveries a partner
 * may send events about, and what each event changes. Share events name the publisher's share,
 * which is the SOURCESHAREUUID of the copy here owned by the partner's user; delivery events name
 * the forwarded delivery here (receiverDeliveryUuid) or, without it, the partner's delivery
 * (PARTNERDELIVERYUUID). A forwarded delivery belongs to the peer in PEERUUID, or to a connection
 * when PEERUUID is empty.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.secumails.domain.delivery.infrastructure.db.DeliveryDatabaseEntity;
import com.dravanix.secumails.domain.delivery.infrastructure.db.DeliveryJpaRepository;
import com.dravanix.secumails.domain.delivery.infrastructure.db.MessageDatabaseEntity;
import com.dravanix.secumails.domain.delivery.infrastructure.db.MessageJpaRepository;
import com.dravanix.trust_networks.peer_event.AuthorizePeerEvents;
import com.dravanix.trust_networks.peer_event.DeliveryConsumedPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.DeliveryDownloadStartedPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.DeliveryDownloadedPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.DeliveryPasswordResetPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.DeliveryWithdrawnPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;
import com.dravanix.trust_networks.peer_event.RecipientNotNotifiedPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.SenderSecuPassResetPeerEventReceiver;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Answers the peer-event framework's access checks and applies a partner's events to the MESSAGE
 * and DELIVERY rows here. Each check method loads all rows matching the requested UUIDs in one
 * query and returns only those the given user owns, so callers get back a subset of what they
 * asked for. Delivery events find their rows through named and stamp the event time or a flag on
 * each one. Share events find the local copies through copiesOf. No explicit save follows any
 * setter: the class-wide transaction writes the changes to the loaded entities when it commits.
 */
@Service
@Log4j2
@Transactional
@RequiredArgsConstructor
public class DeliveryPeerEventService implements AuthorizePeerEvents, DeliveryDownloadedPeerEventReceiver,
        DeliveryDownloadStartedPeerEventReceiver, DeliveryConsumedPeerEventReceiver,
        DeliveryWithdrawnPeerEventReceiver, DeliveryPasswordResetPeerEventReceiver,
        SenderSecuPassResetPeerEventReceiver, RecipientNotNotifiedPeerEventReceiver {

    private final MessageJpaRepository messages;
    private final DeliveryJpaRepository deliveries;
    /**
     * Used only for withdrawal, so that a withdrawn copy is removed by the same deletion path as a
     * local share.
     */
    private final DeliveryShareService deliveryShareService;

    /**
     * Returns the requested publisher share UUIDs that have at least one copy owned by userId. For
     * example, {A, B}, with A's copy owned by the user and B's copy owned by someone else, gives
     * {A}. userId must not be null here, unlike in the two delivery checks.
     */
    @Override
    public Set<UUID> checkAccessToDeliveryShares(Set<UUID> deliveryShareUuids, UUID userId) {
        return messages.findBySourceShareUuidIn(strings(deliveryShareUuids)).stream()
                .filter(message -> userId.toString().equals(message.getOwnerUuid()))
                .map(message -> UUID.fromString(message.getSourceShareUuid()))
                .collect(Collectors.toSet());
    }

    /**
     * Matches on PARTNERDELIVERYUUID and returns those partner UUIDs, so the result is in the
     * partner's id space. With a null userId, only connection-owned deliveries (PEERUUID null)
     * pass.
     */
    @Override
    public Set<UUID> checkAccessToDeliveries(Set<UUID> deliveryUuids, @Nullable UUID userId) {
        return deliveries.findByForwardedTrueAndPartnerDeliveryUuidIn(strings(deliveryUuids)).stream()
                .filter(delivery -> ownedBy(delivery, userId))
                .map(delivery -> UUID.fromString(delivery.getPartnerDeliveryUuid()))
                .collect(Collectors.toSet());
    }

    /**
     * Same ownership rule as the partner-UUID check, but it matches on the local delivery UUID and
     * returns local UUIDs.
     */
    @Override
    public Set<UUID> checkAccessToOwnDeliveries(Set<UUID> deliveryUuids, @Nullable UUID userId) {
        return deliveries.findByForwardedTrueAndUuidIn(strings(deliveryUuids)).stream()
                .filter(delivery -> ownedBy(delivery, userId))
                .map(delivery -> UUID.fromString(delivery.getUuid()))
                .collect(Collectors.toSet());
    }

    /**
     * Every row that named finds gets the event time in epoch milliseconds. An unknown delivery
     * changes nothing, and a repeated event overwrites the earlier time.
     */
    @Override
    public void onPeerDeliveryDownloaded(UniformPreciseTime timeOccurred, PeerEventPayload.DeliveryDownloaded payload) {
        named(payload).forEach(delivery -> delivery.setDownloaded(timeOccurred.toEpochMilli()));
    }

    @Override
    public void onPeerDeliveryDownloadStarted(UniformPreciseTime timeOccurred,
                                              PeerEventPayload.DeliveryDownloadStarted payload) {
        named(payload).forEach(delivery -> delivery.setDownloadStarted(timeOccurred.toEpochMilli()));
    }

    @Override
    public void onPeerDeliveryConsumed(UniformPreciseTime timeOccurred, PeerEventPayload.DeliveryConsumed payload) {
        named(payload).forEach(delivery -> delivery.setConsumed(timeOccurred.toEpochMilli()));
    }

    /**
     * Only the flag is set; the event time is not stored.
     */
    @Override
    public void onPeerRecipientNotNotified(UniformPreciseTime timeOccurred,
                                           PeerEventPayload.RecipientNotNotified payload) {
        named(payload).forEach(delivery -> delivery.setRecipientNotNotified(true));
    }

    /** The partner withdrew its share: the copy here goes, with its files and deliveries. */
    @Override
    public void onPeerDeliveryWithdrawn(UniformPreciseTime timeOccurred, PeerEventPayload.DeliveryWithdrawn payload) {
        // Each copy is deleted under its own SHAREUUID, not under the partner's shareUuid. Its
        // withdrawn and deleted events are therefore published for the copy.
        copiesOf(payload.shareUuid())
                .forEach(message -> deliveryShareService.deleteShare(UUID.fromString(message.getShareUuid())));
    }

    @Override
    public void onPeerDeliveryPasswordReset(UniformPreciseTime timeOccurred,
                                            PeerEventPayload.DeliveryPasswordReset payload) {
        // The partner's hash replaces the password hash on every copy; no copy means no change.
        copiesOf(payload.shareUuid()).forEach(message -> message.setPasswordHash(payload.passwordHash()));
    }

    /** Nothing the delivery domain keeps depends on the sender's SecuPass. */
    @Override
    public void onPeerSenderSecuPassReset(UniformPreciseTime timeOccurred,
                                          PeerEventPayload.SenderSecuPassReset payload) {
        // The copies are loaded only to report their count.
        log.info("Sender of share {} reset the SecuPass ({} copies here)", payload.shareUuid(),
                copiesOf(payload.shareUuid()).size());
    }

    /**
     * Reuses the set query with a one-element list, because SOURCESHAREUUID is stored as a string.
     */
    private List<MessageDatabaseEntity> copiesOf(UUID sourceShareUuid) {
        return messages.findBySourceShareUuidIn(List.of(sourceShareUuid.toString()));
    }

    /**
     * A present receiverDeliveryUuid wins, and the local row is looked up by its own UUID.
     * Otherwise the partner's deliveryUuid is matched. Both queries are restricted to forwarded
     * deliveries, so local outgoing deliveries are never touched.
     */
    private List<DeliveryDatabaseEntity> named(PeerEventPayload.PublisherOwnedDeliveryPayload payload) {
        return payload.receiverDeliveryUuid() != null
                ? deliveries.findByForwardedTrueAndUuidIn(List.of(payload.receiverDeliveryUuid().toString()))
                : deliveries.findByForwardedTrueAndPartnerDeliveryUuidIn(List.of(payload.deliveryUuid().toString()));
    }

    /**
     * Compares string forms; Objects.equals makes a null PEERUUID match a null userId.
     */
    private static boolean ownedBy(DeliveryDatabaseEntity delivery, @Nullable UUID userId) {
        return Objects.equals(delivery.getPeerUuid(), userId == null ? null : userId.toString());
    }

    private static List<String> strings(Set<UUID> uuids) {
        return uuids.stream().map(UUID::toString).toList();
    }
}
