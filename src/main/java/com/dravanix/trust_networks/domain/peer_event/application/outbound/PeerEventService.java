/*
 * Stores a peer event as an outbound row for the given system user, to be sent later by the relay.
 * It stores the row only when the user has a partner connector. Otherwise it logs a warning and
 * drops the event, so nothing is queued for users who could never receive it.
 */
package com.dravanix.trust_networks.domain.peer_event.application.outbound;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.forwarding.application.PartnerServerConnectorLoader;
import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;
import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEvents;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;
import com.dravanix.trust_networks.peer_event.PeerEventPublisher;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Publishes peer events by storing them as outbound events keyed on the system user's UUID.
 */
@Service
@RequiredArgsConstructor
@Log4j2
public class PeerEventService implements PeerEventPublisher {

    private final PeerOutboundEvents peerOutboundEvents;
    private final PartnerServerConnectorLoader partnerServerConnectorLoader;

    /**
     * The connector lookup and the insert run in one transaction.
     */
    @Transactional
    @Override
    public void publishEvent(UUID systemUserUuid, UniformPreciseTime when, PeerEventPayload event) {
        // only store events for users that have a partner connector
        if (partnerServerConnectorLoader.findByUserId(UserId.from(systemUserUuid)).isEmpty()) {
            log.warn("No connector found for user {}, will not create peer event", systemUserUuid);
            // The event is dropped here, not queued. If the connector disappears after an event
            // was stored, the relay fails that event with NO_CONNECTOR instead.
            return;
        }
        // The given time is stored with the event; the relay later sends it as the event's
        // creation time in epoch milliseconds.
        peerOutboundEvents.add(systemUserUuid, when, event);
        log.info("Scheduled outbound peer event for system user {}: {}", systemUserUuid, PeerEventType.of(event));
    }
}
