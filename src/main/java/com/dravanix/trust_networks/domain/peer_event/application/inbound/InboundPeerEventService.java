/*
 * Takes a batch of inbound Peer Events from an authenticated partner, caps its size, drops events
 * that reference shares or deliveries the partner cannot access, and stores the rest. apply
 * truncates the list and wraps each event with the partner URL. authorizeEvents gathers the
 * referenced ids into three sets, resolves each set with one access check, and filters the events
 * through isAuthorized. Peer partners are checked by their PeerId; Connection partners get no
 * share access and are checked for deliveries without a Peer id.
 */
package com.dravanix.trust_networks.domain.peer_event.application.inbound;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticatedPartner;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerUsers;
import com.dravanix.trust_networks.domain.peer_event.application.dto.PeerEventDto;
import com.dravanix.trust_networks.domain.peer_event.model.NewPeerInboundEvent;
import com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEvents;
import com.dravanix.trust_networks.peer_event.AuthorizePeerEvents;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Accepts inbound Peer Events from a partner, keeps those the partner is authorized for and
 * stores them as inbound events attributed to the sending partner URL.
 */
@Service
@Log4j2
@RequiredArgsConstructor
public class InboundPeerEventService {
    /**
     * Upper bound on the events accepted per batch; the rest of a larger batch is dropped.
     */
    private static final int MAX_BATCH = 128;
    /**
     * This is where accepted events are stored; peerUsers maps a Peer to its user for share
     * checks, and authorizePeerEvents answers the access lookups.
     */
    private final PeerInboundEvents peerInboundEvents;
    private final PeerUsers peerUsers;
    private final AuthorizePeerEvents authorizePeerEvents;

    /**
     * Stores the authorized events of the batch and returns how many events were accepted.
     * A batch larger than {@link #MAX_BATCH} is truncated to it with a warning.
     */
    public int apply(List<PeerEventDto> events, String partnerUrl, AuthenticatedPartner partner) {
        final List<PeerEventDto> accepted;
        // The test is strictly greater than, so a batch of exactly 128 is kept whole; a batch of
        // 200 keeps events 0 to 127 and drops the other 72.
        if (events.size() > MAX_BATCH) {
            log.warn("Inbound peer event batch of {} exceeds the contract limit {}; accepting the first {}",
                    events.size(), MAX_BATCH, MAX_BATCH);
            // subList is a view over the caller's list, so that list must not be structurally
            // changed while this call runs.
            accepted = events.subList(0, MAX_BATCH);
        } else {
            accepted = events;
        }
        // The sender's when is not copied into NewPeerInboundEvent; each event carries its id,
        // type and payload plus the partner URL.
        final List<NewPeerInboundEvent> received = authorizeEvents(
                accepted.stream()
                        .map(event -> new NewPeerInboundEvent(event.eventId(), event.type(), event.payload(), partnerUrl))
                        .toList(),
                partnerUrl,
                partner
        );
        // One receipt time is taken for the whole batch, so every event stored by this call shares
        // it.
        peerInboundEvents.addAll(received, UniformPreciseTime.now());
        log.info("Received {} inbound peer event(s) from [{}]", accepted.size(), partnerUrl);
        // The count is the size of the truncated batch, not the number stored: 10 events with 3
        // unauthorized still return 10.
        return accepted.size();
    }

    /**
     * Keeps only the events the sending partner is authorized for. The referenced shares and
     * deliveries are collected per entity type and checked in one lookup each, scoped to the partner.
     */
    private List<NewPeerInboundEvent> authorizeEvents(List<NewPeerInboundEvent> events,
                                                      String partnerUrl,
                                                      AuthenticatedPartner partner) {
        // Sets remove duplicate ids, so ten events about one delivery cost one entry and one
        // lookup.
        final var shareUuids = new HashSet<UUID>();
        final var deliveryUuids = new HashSet<UUID>();
        final var ownDeliveryUuids = new HashSet<UUID>();
        for (var event : events) {
            switch (event.payload()) {
                case PeerEventPayload.PublisherOwnedSharePayload payload -> shareUuids.add(payload.shareUuid());
                // A non-null receiverDeliveryUuid sends the event to the own-delivery check
                // instead of using deliveryUuid; isAuthorized must apply the same rule, or events
                // get checked against the wrong set.
                case PeerEventPayload.PublisherOwnedDeliveryPayload payload -> {
                    if (payload.receiverDeliveryUuid() != null) {
                        ownDeliveryUuids.add(payload.receiverDeliveryUuid());
                    } else {
                        deliveryUuids.add(payload.deliveryUuid());
                    }
                }
            }
        }

        // Each check runs once per batch, after all ids are gathered, so the per-event filter
        // below does only set lookups.
        final var authorizedShares = checkAccessToShares(shareUuids, partner);
        final var authorizedDeliveries = checkAccessToDeliveries(deliveryUuids, partner);
        final var authorizedOwnDeliveries = checkAccessToOwnDeliveries(ownDeliveryUuids, partner);

        return events.stream()
                .filter(event -> isAuthorized(event, authorizedShares, authorizedDeliveries, authorizedOwnDeliveries, partnerUrl))
                .toList();
    }

    /**
     * The shares of the given set the sending partner may access, checked against the user of
     * the partner Peer. A Connection partner, or a Peer without a user, gets none.
     */
    private Set<UUID> checkAccessToShares(Set<UUID> shareUuids, AuthenticatedPartner partner) {
        return switch (partner) {
            // A Connection never gets share access, so every share event it sends is dropped.
            case AuthenticatedPartner.Connection ignored -> Set.of();
            case AuthenticatedPartner.Peer(PeerId peerId) -> {
                // An empty set skips both the user lookup and the access check.
                if (shareUuids.isEmpty()) {
                    yield Set.of();
                }
                final var peerUser = peerUsers.findByPeerId(peerId);
                // A Peer with no mapped user is granted no shares instead of failing the batch.
                if (peerUser.isEmpty()) {
                    yield Set.of();
                }
                // Share access is judged by the Peer's user id, not by the PeerId used for the
                // delivery checks.
                yield authorizePeerEvents.checkAccessToDeliveryShares(shareUuids, peerUser.get().getUserId().getId());
            }
        };
    }

    /**
     * The deliveries of the given set the sending partner may access. A Connection partner is
     * checked without a Peer id.
     */
    private Set<UUID> checkAccessToDeliveries(Set<UUID> deliveryUuids, AuthenticatedPartner partner) {
        return switch (partner) {
            case AuthenticatedPartner.Peer(PeerId peerId) -> authorizePeerEvents.checkAccessToDeliveries(deliveryUuids, peerId.getId());
            // Here null is passed in place of a Peer id; unlike shares, Connection partners still
            // get a delivery check.
            case AuthenticatedPartner.Connection ignored -> authorizePeerEvents.checkAccessToDeliveries(deliveryUuids, null);
        };
    }

    /**
     * The own deliveries (referenced by {@code receiverDeliveryUuid}) of the given set the sending
     * partner may access. A Connection partner is checked without a Peer id.
     */
    private Set<UUID> checkAccessToOwnDeliveries(Set<UUID> ownDeliveryUuids, AuthenticatedPartner partner) {
        return switch (partner) {
            case AuthenticatedPartner.Peer(PeerId peerId) -> authorizePeerEvents.checkAccessToOwnDeliveries(ownDeliveryUuids, peerId.getId());
            case AuthenticatedPartner.Connection ignored -> authorizePeerEvents.checkAccessToOwnDeliveries(ownDeliveryUuids, null);
        };
    }

    /**
     * Both switch branches assign referenced and authorized, which the compiler requires before
     * these final locals can be read after the switch.
     */
    private boolean isAuthorized(NewPeerInboundEvent event,
                                 Set<UUID> authorizedShares,
                                 Set<UUID> authorizedDeliveries,
                                 Set<UUID> authorizedOwnDeliveries,
                                 String partnerUrl) {
        final UUID referenced;
        final boolean authorized;
        switch (event.payload()) {
            case PeerEventPayload.PublisherOwnedSharePayload payload -> {
                referenced = payload.shareUuid();
                authorized = authorizedShares.contains(referenced);
            }
            case PeerEventPayload.PublisherOwnedDeliveryPayload payload -> {
                if (payload.receiverDeliveryUuid() != null) {
                    referenced = payload.receiverDeliveryUuid();
                    authorized = authorizedOwnDeliveries.contains(referenced);
                } else {
                    referenced = payload.deliveryUuid();
                    authorized = authorizedDeliveries.contains(referenced);
                }
            }
        }
        // Dropped events are only logged, together with the referenced id, so a caller learns of
        // them only from the logs.
        if (!authorized) {
            log.warn("Dropping unauthorized Peer Event {} [{}] from ({}): entity [{}] was not exchanged with this partner.",
                    event.eventType(), event.eventId(), partnerUrl, referenced);
        }
        return authorized;
    }
}
