/*
 * Accepts a JSON array of peer events from an established partner over REST. It checks that the
 * caller carries a partner identity and that every event is complete, turns each raw payload tree
 * into its typed payload, and hands the whole list to the inbound service. The response reports
 * the count the service returns. Validation is all-or-nothing, so one bad entry rejects the entire
 * batch before anything is converted or stored.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure.controller;

import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticatedPartner;
import com.dravanix.trust_networks.domain.peer_event.application.dto.PeerEventBatchResponseDto;
import com.dravanix.trust_networks.domain.peer_event.application.dto.PeerEventDto;
import com.dravanix.trust_networks.domain.peer_event.application.inbound.InboundPeerEventService;
import com.dravanix.trust_networks.domain.peer_event.infrastructure.PeerEventPayloadJson;
import com.dravanix.trust_networks.domain.peer_event.infrastructure.controller.dto.PeerEventWireDto;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import tools.jackson.databind.ObjectMapper;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

@Log4j2
@RestController
@RequestMapping(PeerEventController.PEER_EVENTS_PATH)
@RequiredArgsConstructor
@Tag(name = "Peer Events", description = "Receives batched events from partner servers")
public class PeerEventController {

    public static final String PEER_EVENTS_PATH = "/api/trustnetworks/v1/peer-events";

    private final InboundPeerEventService inboundPeerEventService;
    /**
     * The injected mapper is handed to payload conversion so that the application's Jackson
     * configuration is used for payload trees.
     */
    private final ObjectMapper objectMapper;

    /**
     * Empfaengt eine Batch von Peer-Events (nur ESTABLISHED-Peers) und reicht sie an den InboundPeerEventService weiter.
     * Antwort-Body: {@link PeerEventBatchResponseDto}
     */
    @PostMapping(consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<PeerEventBatchResponseDto> receiveEvents(@RequestBody List<PeerEventWireDto> events, Authentication authentication) {
        String client = authentication.getName();
        // Passing the ROLE_ESTABLISHED check is not enough on its own. The partner identity must
        // also be in the authentication details, otherwise the request gets 401 even though
        // authorization succeeded.
        if (!(authentication.getDetails() instanceof AuthenticatedPartner partner)) {
            log.warn("Rejecting peer event batch from ({}): the authentication carries no partner identity", client);
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        // A null list, a null entry, or an entry missing its id, type or payload yields 400, and
        // an explicit JSON null payload counts as missing. An empty list passes and still reaches
        // the service.
        if (events == null || events.stream().anyMatch(dto -> dto == null || dto.type() == null || dto.eventId() == null
                || dto.payload() == null || dto.payload().isNull())) {
            log.warn("Rejecting peer event batch from ({}): missing events list, event id, type, or payload", client);
            return ResponseEntity.badRequest().build();
        }
        List<PeerEventDto> dtos = events.stream().map(dto ->
                new PeerEventDto(dto.eventId(), dto.when(), dto.type(),
                        PeerEventPayloadJson.fromJson(dto.type(), dto.payload(), objectMapper))).toList();
        // The caller name and partner identity go along with the converted events, and the
        // returned count is sent back unchanged as the accepted count.
        int accepted = inboundPeerEventService.apply(dtos, client, partner);
        return ResponseEntity.ok(new PeerEventBatchResponseDto(accepted));
    }

}
