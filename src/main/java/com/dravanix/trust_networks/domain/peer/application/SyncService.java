/*
 * Keeps the local peer and approved-domain stores in step with the registry, either by replacing
 * everything from a snapshot or by replaying incremental events. Both paths store the registry's
 * event id through PeerIdentityKeys as a cursor. fullSync sets the cursor in one transaction
 * together with the replaced data. eventSync reads the cursor, skips older events and hands each
 * newer one to SyncEventApplier, which commits the change and the new cursor together. eventSync
 * itself has no transaction, so events applied before a failure stay committed.
 */
package com.dravanix.trust_networks.domain.peer.application;

import com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto.EventSyncRequestDto;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeer;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeers;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomains;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SyncService {

    private static final Logger log = LogManager.getLogger(SyncService.class);

    private final PeerEmailDomains peerEmailDomains;
    private final NetworkPeers networkPeers;
    private final PeerIdentityKeys peerIdentityKeys;
    private final SyncEventApplier syncEventApplier;

    /**
     * Input of a full sync operation: the last event ID of the snapshot, plus the list of
     * approved peers and domains from the registry.
     */
    public record PeerSyncList(long lastEventId, List<NetworkPeer> peers, List<PeerEmailDomain> domains) {
    }

    /**
     * lastSyncEventId is the cursor after the call; success is false when processing stopped early
     * at an unknown or failing event.
     */
    public record EventSyncResult(long lastSyncEventId, boolean success) {
    }

    /**
     * Replaces all local peer and approved domain records with the snapshot from the FTN
     * registry. Also stores the {@code lastEventId} as this peer's sync cursor.
     *
     * @param peerSyncList the peers and domains from FTN registry.
     */
    @Transactional
    public void fullSync(PeerSyncList peerSyncList) {
        // The three writes share one transaction, so a runtime failure in any of them leaves the
        // old peers, domains and cursor in place.
        networkPeers.replaceAll(peerSyncList.peers());
        peerEmailDomains.replaceAll(peerSyncList.domains());
        peerIdentityKeys.updateLastSyncEventId(peerSyncList.lastEventId());
        log.info("Synced {} peers and {} approved domains from FTN registry.",
            peerSyncList.peers().size(), peerSyncList.domains().size());
    }

    /**
     * Applies a list of sync events received from the FTN registry to the local peer and domain
     * stores. Each applied event persists the updated {@code lastEventId}.
     *
     * <p>Application stops at the first event that fails: the failing event is not applied and
     * the remaining events are skipped.
     *
     * @param events fetched events.
     * @return the last event id that was successfully applied (or the starting cursor if nothing
     * was applied), plus whether every event was applied ({@code success}).
     */
    public EventSyncResult eventSync(List<EventSyncRequestDto> events) {
        // Example: with a stored cursor of 5 and events 4, 5, 6, 7, only 6 and 7 are applied; if 7
        // fails the result is (6, false), and a later call that receives 7 again will try it.
        long lastEventId = peerIdentityKeys.getLastSyncEventId();
        // Only apply events we haven't seen before.
        List<EventSyncRequestDto> newEvents = events.stream()
            .filter(e -> e.eventId() > lastEventId).toList();
        // Empty or already-seen input is reported as success without touching any store.
        if (newEvents.isEmpty()) {
            log.info("No new sync events to apply (last applied: {}).", lastEventId);
            return new EventSyncResult(lastEventId, true);
        }
        long currentEventId = lastEventId;
        // Events are applied in the order received; the list is not sorted by id here.
        for (EventSyncRequestDto newEvent : newEvents) {
            if (newEvent.data() == null ||
                newEvent.data() instanceof EventSyncRequestDto.SyncEventType.Unknown) {
                // Don't advance past an unknown event — the cursor must only reach events we
                // actually applied. Event ids and type names only.
                log.error("Unknown sync event type '{}' for eventId {}. Stopping.",
                    newEvent.type(), newEvent.eventId());
                return new EventSyncResult(currentEventId, false);
            }
            try {
                // Parsing the peer id sits inside the try, so a malformed id stops processing the
                // same way a failed apply does.
                PeerId peerId = PeerId.from(newEvent.peerId());
                // Called through the injected bean, so each event runs in the applier's own
                // transaction rather than one transaction spanning the loop.
                syncEventApplier.applyEvent(peerId, newEvent.eventId(), newEvent.data());
                currentEventId = newEvent.eventId();
            } catch (Exception e) {
                // Stop applying: the cursor only advances to the last applied event.
                // Event ids and type names only; the exception is logged for stacktrace context.
                log.error("Failed to apply sync event {} (type: {}). Stopping.",
                    newEvent.eventId(), newEvent.type(), e);
                return new EventSyncResult(currentEventId, false);
            }
        }
        log.info("Applied {} sync events from FTN registry (last eventId: {}).",
            newEvents.size(), currentEventId);
        return new EventSyncResult(currentEventId, true);
    }
}
