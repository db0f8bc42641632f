/*
 * A notification about a peer's domains or status, where Jackson chooses the payload class from
 * the sibling "type" property in the same JSON object. Domain events carry the domain name, and
 * DomainInvalid adds an error text. PeerActivated carries a CSR id and a PEM certificate, and
 * PeerOptedOut has no fields.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.UUID;

public record NotificationEventDto(
        UUID peerId,
        String type,
        @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.EXTERNAL_PROPERTY, defaultImpl = PeerNotificationEventType.Unknown.class)
        @JsonSubTypes({
                /**
                 * These names are the accepted type strings. A type outside this list, or no type
                 * at all, yields the empty Unknown record instead of an error.
                 */
                @JsonSubTypes.Type(value = PeerNotificationEventType.DomainApproved.class, name = "DOMAIN_APPROVED"),
                @JsonSubTypes.Type(value = PeerNotificationEventType.DomainInvalid.class, name = "DOMAIN_INVALID"),
                @JsonSubTypes.Type(value = PeerNotificationEventType.DomainPending.class, name = "DOMAIN_PENDING"),
                @JsonSubTypes.Type(value = PeerNotificationEventType.PeerActivated.class, name = "PEER_ACTIVATED"),
                @JsonSubTypes.Type(value = PeerNotificationEventType.PeerOptedOut.class, name = "PEER_OPTED_OUT"),
        })
        PeerNotificationEventType data
) {
    // Sealed so that a switch over the payload can be exhaustive. A new event needs both a permits
    // entry and a name in the mapping above.
    public sealed interface PeerNotificationEventType permits PeerNotificationEventType.DomainApproved, PeerNotificationEventType.DomainInvalid, PeerNotificationEventType.DomainPending, PeerNotificationEventType.PeerActivated, PeerNotificationEventType.PeerOptedOut, PeerNotificationEventType.Unknown {
        record DomainApproved(
                String domain
        ) implements PeerNotificationEventType {
        }

        record DomainInvalid(
                String domain,
                String error
        ) implements PeerNotificationEventType {
        }

        record DomainPending(
                String domain
        ) implements PeerNotificationEventType {
        }

        record PeerActivated(
                UUID csrId,
                String certificatePem
        ) implements PeerNotificationEventType {
        }

        record PeerOptedOut(
        ) implements PeerNotificationEventType {
        }

        record Unknown(
        ) implements PeerNotificationEventType {
        }
    }
}
