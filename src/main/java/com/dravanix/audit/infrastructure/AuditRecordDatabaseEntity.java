/*
 * One recorded audit event; the details are JSON text.
 */
package com.dravanix.audit.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The protected no-argument constructor is for JPA only; new records go through the four-argument
 * constructor.
 */
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "AUDIT_RECORD")
public class AuditRecordDatabaseEntity {

    /**
     * Assigned by the database's identity column on insert, so it stays 0 in a new entity until it
     * is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "RECORDED_AT", nullable = false)
    private Instant recordedAt;

    @Column(name = "EVENT_DOMAIN", nullable = false)
    private String eventDomain;

    @Column(name = "EVENT_TYPE", nullable = false)
    private String eventType;

    /**
     * Unlike the other columns this one may be null; Audit always passes JSON text.
     */
    @Column(name = "DETAILS", columnDefinition = "text")
    private String details;

    /**
     * The caller sets the time; Audit passes Instant.now() at the moment of recording.
     */
    public AuditRecordDatabaseEntity(Instant recordedAt, String eventDomain, String eventType, String details) {
        this.recordedAt = recordedAt;
        this.eventDomain = eventDomain;
        this.eventType = eventType;
        this.details = details;
    }
}
