/*
 * Holds the endpoints the FTN registry calls on this peer: answering a verification challenge for
 * a CSR id, taking a full snapshot of peers and domains, applying incremental sync events, and
 * handling notification events. Each handler turns the request DTOs into domain values and passes
 * them to one application service. It then maps the service's result onto an HTTP status. The
 * controller keeps no state of its own.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.peer.application.NotificationEventService;
import com.dravanix.trust_networks.domain.peer.application.SyncService;
import com.dravanix.trust_networks.domain.peer.application.VerifyPeer;
import com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto.EventSyncRequestDto;
import com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto.EventSyncResponseDto;
import com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto.FullSyncRequestDto;
import com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto.NotificationEventDto;
import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeer;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerUrl;

import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Either;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController
@RequestMapping("/api/trustnetworks/v1/peer")
@AllArgsConstructor
@Tag(name = "Endpoint for FTN Registry", description = "FTN Registry calls this to interact with Peers in the network")
public class PeerController {

    /**
     * Holds the same value as the class-level request mapping, so the two must be changed
     * together.
     */
    public static final String PEER_PATH = "/api/trustnetworks/v1/peer";
    private final VerifyPeer verifyPeer;
    private final SyncService syncService;
    private final NotificationEventService notificationEventService;

    @GetMapping("/verify")
    public ResponseEntity<VerifyPeer.PeerChallengeResponse> verify(@RequestParam UUID csrId) {
        return ResponseEntity.ok(verifyPeer.verify(csrId));
    }

    @PostMapping("/full-sync")
    public ResponseEntity<Void> fullSync(@RequestBody FullSyncRequestDto request) {
        // A peer whose URL fails PeerUrl.parse is logged and dropped rather than failing the whole
        // request. flatMap over the Optional's stream gives zero or one NetworkPeer per entry.
        var peers = request.peers().stream()
                .flatMap(p -> {
                    var urlOpt = PeerUrl.parse(p.url());
                    if (urlOpt.isEmpty()) {
                        log.warn("Ignoring full-sync peer {} because its URL is not a plain https hostname", p.peerId());
                    }
                    return urlOpt.stream().map(urlVO -> NetworkPeer.fromRegistry(PeerId.from(p.peerId()), urlVO));
                })
                .toList();
        // Domain rows are not filtered the way peers are. Every entry goes through
        // EmailDomain.from and PeerId.from, so a row may still name a peer that was dropped above.
        var domainRows = request.domains().stream()
                .map(d -> PeerEmailDomain.from(
                        EmailDomain.from(d.domain()),
                        PeerId.from(d.peerId())
                ))
                .toList();

        // The registry's lastEventId goes through unchanged with the filtered peers. Once fullSync
        // returns, the answer is always 200 with no body.
        syncService.fullSync(new SyncService.PeerSyncList(request.lastEventId(), peers, domainRows));
        return ResponseEntity.ok().build();
    }

    @PostMapping("/event-sync")
    public ResponseEntity<EventSyncResponseDto> eventSync(@RequestBody List<EventSyncRequestDto> events) {
        // The body carries lastSyncEventId on success and on failure alike. Only the status
        // differs: 500 when success is false, otherwise 200.
        SyncService.EventSyncResult result = syncService.eventSync(events);
        EventSyncResponseDto dto = new EventSyncResponseDto(result.lastSyncEventId());

        if (!result.success()) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(dto);
        }
        return ResponseEntity.ok(dto);
    }

    @PostMapping("/notification-event")
    public ResponseEntity<Void> notificationEvent(@RequestBody NotificationEventDto event) {
        Either<NotificationEventService.Error, Void> result = notificationEventService.handleEvent(event);

        if (Result.hasFailed(result)) {
            log.warn("Failed to process notification event '{}': {}", event.type(), result.getLeft());
            // The switch expression covers every error constant and has no default. Adding a
            // constant to NotificationEventService.Error stops this from compiling until a status
            // is chosen for it.
            return switch (result.getLeft()) {
                case BAD_REQUEST -> ResponseEntity.badRequest().build();
                case SERVICE_UNAVAILABLE -> ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).build();
                case INTERNAL_SERVER_ERROR -> ResponseEntity.internalServerError().build();
            };
        }

        // This is reached only when Result.hasFailed reports no failure, and the answer is then
        // 200 with an empty body.
        log.info("Notification event '{}' processed successfully.", event.type());
        return ResponseEntity.ok().build();
    }

}
