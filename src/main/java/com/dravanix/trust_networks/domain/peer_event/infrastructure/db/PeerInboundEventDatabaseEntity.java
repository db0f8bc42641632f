/*
 * JPA mapping for one received peer event row. It holds the event id, type, sending partner, JSON
 * payload text, and the processing state with its timestamps and a retry counter.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure.db;

import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;
import com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEventStatus;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRUSTNETWORKS_PEER_INBOUND_EVENT")
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class PeerInboundEventDatabaseEntity {

    /**
     * Database-assigned surrogate key. It is also the second sort key after created when
     * processable events are read in order.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /**
     * The event id as sent. Its unique constraint is what makes the JDBC insert skip a repeated
     * delivery of the same event.
     */
    @Column(name = "UUID", nullable = false, unique = true)
    private UUID uuid;

    @Column(name = "EVENT_TYPE", nullable = false)
    @Enumerated(EnumType.STRING)
    private PeerEventType eventType;

    @Column(name = "PARTNER_URL", nullable = false)
    private String partnerUrl;

    @Column(name = "PAYLOAD", nullable = false, columnDefinition = "TEXT")
    private String payload;

    @Column(name = "STATUS", nullable = false)
    @Enumerated(EnumType.STRING)
    private PeerInboundEventStatus status;

    @Column(name = "CREATED", nullable = false)
    private long created;

    /**
     * Epoch millis set whenever a row is marked processed, failed or permanently failed. It stays
     * null on new pending rows, so those never match the age-based delete.
     */
    @Column(name = "PROCESSED")
    private Long processed;

    @Column(name = "FAILURE_COUNT", nullable = false)
    private int failureCount;

}
