/*
 * A sync event message with an event id, the peer it concerns, a type string, and a payload whose
 * Java class Jackson picks from the sibling "type" property of the same JSON object. The sealed
 * SyncEventType family lists every payload shape. Unknown absorbs type values that have no
 * mapping, so unexpected events still deserialize instead of failing.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.UUID;

public record EventSyncRequestDto(
        long eventId,
        UUID peerId,
        String type,
        @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.EXTERNAL_PROPERTY, defaultImpl = SyncEventType.Unknown.class)
        @JsonSubTypes({
                /**
                 * Each name here must match the type string that is sent. A payload record added
                 * to permits but not listed here deserializes as Unknown.
                 */
                @JsonSubTypes.Type(value = SyncEventType.PeerAdded.class, name = "PEER_ADDED"),
                @JsonSubTypes.Type(value = SyncEventType.PeerRemoved.class, name = "PEER_REMOVED"),
                @JsonSubTypes.Type(value = SyncEventType.PeerUpdated.class, name = "PEER_UPDATED"),
                @JsonSubTypes.Type(value = SyncEventType.DomainAdded.class, name = "DOMAIN_ADDED"),
                @JsonSubTypes.Type(value = SyncEventType.DomainRemoved.class, name = "DOMAIN_REMOVED"),
        })
        SyncEventType data
) {
    public sealed interface SyncEventType permits SyncEventType.PeerAdded, SyncEventType.PeerUpdated, SyncEventType.PeerRemoved, SyncEventType.DomainAdded, SyncEventType.DomainRemoved, SyncEventType.Unknown {
        record PeerAdded(
                String url
        ) implements SyncEventType {
        }

        record PeerUpdated(
                String oldUrl,
                String newUrl
        ) implements SyncEventType {
        }

        record PeerRemoved(
        ) implements SyncEventType {
        }

        record DomainAdded(
                String domain
        ) implements SyncEventType {
        }

        record DomainRemoved(
                String domain
        ) implements SyncEventType {
        }

        /**
         * Empty fallback target of defaultImpl, which receives any missing or unmapped type value.
         */
        record Unknown(
        ) implements SyncEventType {
        }
    }
}
