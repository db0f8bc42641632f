/*
 * Turns one typed registry sync event into a change to the local peer, email-domain and
 * sync-cursor stores. applyEvent picks a private overload by the event's record type and runs it.
 * It then moves the cursor to the event id, all in one transaction, so a runtime exception rolls
 * back both the change and the cursor move. URL-bearing events whose URL PeerUrl.parse rejects are
 * logged and skipped without throwing, so they still move the cursor.
 */
package com.dravanix.trust_networks.domain.peer.application;

import com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto.EventSyncRequestDto;
import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeer;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeers;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomains;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.peer.model.PeerUrl;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Applies a single sync event to the local registry, each in its own transaction.
 */
@Service
@RequiredArgsConstructor
class SyncEventApplier {

    private static final Logger log = LogManager.getLogger(SyncEventApplier.class);

    private final PeerEmailDomains peerEmailDomains;
    private final NetworkPeers networkPeers;
    private final PeerIdentityKeys peerIdentityKeys;

    /**
     * Applies one sync event and advances {@code lastSyncEventId} in the same transaction, so
     * the cursor only moves past events that were actually applied.
     *
     * @param peerId    the peer the event refers to
     * @param eventId   the sync event id
     * @param eventData the typed event payload
     */
    @Transactional
    void applyEvent(PeerId peerId, long eventId, EventSyncRequestDto.SyncEventType eventData) {
        // The switch has no default branch, so it must cover every SyncEventType variant; a new
        // event type fails compilation here until a case is added.
        switch (eventData) {
            case EventSyncRequestDto.SyncEventType.PeerAdded added ->
                applyEvent(peerId, added);
            case EventSyncRequestDto.SyncEventType.PeerUpdated updated ->
                applyEvent(peerId, updated);
            // Removal deletes by peer id alone; the event's payload is not read.
            case EventSyncRequestDto.SyncEventType.PeerRemoved _ ->
                networkPeers.deleteByUuid(peerId);
            case EventSyncRequestDto.SyncEventType.DomainAdded added ->
                applyEvent(peerId, added);
            case EventSyncRequestDto.SyncEventType.DomainRemoved removed ->
                applyEvent(peerId, removed);
            case EventSyncRequestDto.SyncEventType.Unknown _ ->
                // Unreachable — unknown events are filtered in eventSync before applyEvent is called.
                throw new IllegalArgumentException("Unknown event type!");
        }
        // Runs only after the chosen branch returned normally; a runtime exception from any branch
        // skips it and rolls back the transaction, leaving the cursor where it was.
        peerIdentityKeys.updateLastSyncEventId(eventId);
    }

    private void applyEvent(PeerId peerId, EventSyncRequestDto.SyncEventType.PeerAdded added) {
        // An empty result means the event is logged and dropped but still counts as applied, since
        // no exception reaches applyEvent.
        Optional<PeerUrl> peerUrlOpt = PeerUrl.parse(added.url());
        if (peerUrlOpt.isPresent()) {
            networkPeers.save(NetworkPeer.fromRegistry(peerId, peerUrlOpt.orElseThrow()));
        } else {
            // Don't abort the whole sync over one untrustworthy event: warn and drop this peer.
            log.warn("Ignoring PeerAdded event for peer {} because its URL is not a plain https hostname", peerId);
        }
    }

    private void applyEvent(PeerId peerId, EventSyncRequestDto.SyncEventType.PeerUpdated updated) {
        Optional<PeerUrl> peerUrlOpt = PeerUrl.parse(updated.newUrl());
        if (peerUrlOpt.isPresent()) {
            // Builds the peer exactly as PeerAdded does, from the id and the new URL only.
            networkPeers.save(NetworkPeer.fromRegistry(peerId, peerUrlOpt.orElseThrow()));
        } else {
            log.warn("Ignoring PeerUpdated event for peer {} because its new URL is not a plain https hostname", peerId);
        }
    }

    private void applyEvent(PeerId peerId, EventSyncRequestDto.SyncEventType.DomainAdded added) {
        // EmailDomain.from runs before any save, so if it throws on the given string the
        // transaction rolls back and the cursor stays.
        var domain = PeerEmailDomain.from(EmailDomain.from(added.domain()), peerId);
        peerEmailDomains.save(domain);
    }

    private void applyEvent(PeerId peerId, EventSyncRequestDto.SyncEventType.DomainRemoved removed) {
        // Deletes by the peer id and domain pair, converting the string with the same
        // EmailDomain.from call that DomainAdded uses.
        peerEmailDomains.deleteByNetworkPeerIdAndDomain(peerId, EmailDomain.from(removed.domain()));
    }
}
