/*
 * Maps one outbound peer event to a table row, holding the payload as a JSON string with its event
 * type beside it, plus delivery status, epoch-millisecond timestamps and the latest failure
 * details.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure.db;

import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;
import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEventStatus;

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
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "TRUSTNETWORKS_PEER_OUTBOUND_EVENT")
public class PeerOutboundEventDatabaseEntity {

    /**
     * The database identity column assigns this on insert, while the repositories find rows by
     * uuid instead.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "UUID", nullable = false, unique = true)
    private UUID uuid;

    @Column(name = "EVENT_TYPE", nullable = false)
    @Enumerated(EnumType.STRING)
    private PeerEventType eventType;

    @Column(name = "SYSTEM_USER_UUID")
    private UUID systemUserUuid;

    @Column(name = "PAYLOAD", nullable = false, columnDefinition = "TEXT")
    private String payload;

    @Column(name = "STATUS", nullable = false)
    @Enumerated(EnumType.STRING)
    private PeerOutboundEventStatus status;

    @Column(name = "CREATED", nullable = false)
    private long created;

    @Column(name = "LASTUPDATED", nullable = false)
    private long lastUpdated;

    /**
     * Stays null until markSent stamps it, so a null value means the event has not been marked
     * sent.
     */
    @Column(name = "SENT")
    private Long sent;

    @Column(name = "FAILURE_COUNT", nullable = false)
    private int failureCount;

    /**
     * Non-null int that reads 0 until recordFailure first writes a status code.
     */
    @Column(name = "FAILURE_STATUS_CODE", nullable = false)
    private int failureStatusCode;

    @Column(name = "FAILURE_ERROR_CODE")
    private String failureErrorCode;
}
