/*
 * Converts peer event payloads to and from JSON text or parsed trees. The concrete payload record
 * is chosen from the event type, which is passed in separately from the JSON. Writes and string
 * reads share one mapper, while tree reads use a mapper the caller supplies.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure;

import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * Payload-JSON-Umsetzung: die konkrete Payload-Klasse wird anhand des {@link PeerEventType} gewaehlt.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class PeerEventPayloadJson {

    /**
     * Built once with default settings and shared by all calls, since a built Jackson mapper can
     * be used from many threads.
     */
    private static final JsonMapper JSON_MAPPER = JsonMapper.builder().build();

    public static String toJson(PeerEventPayload payload) {
        return JSON_MAPPER.writeValueAsString(payload);
    }

    public static PeerEventPayload fromJson(PeerEventType type, String json) {
        return JSON_MAPPER.readValue(json, resolveClass(type));
    }

    /**
     * Uses the caller's mapper, so its configuration applies when the tree is bound to the payload
     * class.
     */
    public static PeerEventPayload fromJson(PeerEventType type, JsonNode json, ObjectMapper mapper) {
        return mapper.convertValue(json, resolveClass(type));
    }

    private static Class<? extends PeerEventPayload> resolveClass(PeerEventType type) {
        // This is an exhaustive switch with no default, so a new PeerEventType constant fails
        // compilation until it is mapped here. A null type throws NullPointerException.
        return switch (type) {
            case DELIVERY_DOWNLOADED -> PeerEventPayload.DeliveryDownloaded.class;
            case DELIVERY_CONSUMED -> PeerEventPayload.DeliveryConsumed.class;
            case DELIVERY_DOWNLOAD_STARTED -> PeerEventPayload.DeliveryDownloadStarted.class;
            case DELIVERY_WITHDRAWN -> PeerEventPayload.DeliveryWithdrawn.class;
            case DELIVERY_PASSWORD_RESET -> PeerEventPayload.DeliveryPasswordReset.class;
            case SENDER_SECUPASS_RESET -> PeerEventPayload.SenderSecuPassReset.class;
            case RECIPIENT_NOT_NOTIFIED -> PeerEventPayload.RecipientNotNotified.class;
        };
    }

}
