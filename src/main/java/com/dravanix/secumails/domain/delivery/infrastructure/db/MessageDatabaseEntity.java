/*
 * One delivery share and its message in MESSAGE: UUID is the message's id, SHAREUUID the share's.
 * Recipients are kept joined by ";". OWNERUUID is the id of the user who registered the share.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok adds getters and setters; the primitive fields securityLevel, suppressNotification and
 * created start at 0 or false until set, since their columns are non-null.
 */
@Getter
@Setter
@Entity
@Table(name = "MESSAGE")
public class MessageDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    /**
     * Both uuids are unique 36-character columns, so findByUuid and findByShareUuid in
     * MessageJpaRepository return at most one row.
     */
    @Column(name = "UUID", length = 36, nullable = false, unique = true)
    private String uuid;

    @Column(name = "SHAREUUID", length = 36, nullable = false, unique = true)
    private String shareUuid;

    @Column(name = "OWNERUUID", length = 36)
    private String ownerUuid;

    @Column(name = "SENDER", nullable = false)
    private String sender;

    @Column(name = "SUBJECT", length = 1000)
    private String subject;

    @Column(name = "BODY", columnDefinition = "TEXT")
    private String body;

    @Column(name = "SECURITYLEVEL", nullable = false)
    private int securityLevel;

    /**
     * A non-null TEXT column, so the joined list must be set before saving; splitting on ";" gives
     * back the single addresses.
     */
    @Column(name = "RECIPIENTS", columnDefinition = "TEXT", nullable = false)
    private String recipients;

    /**
     * A nullable wrapper, so a message may carry no expiration period; this entity does not fix
     * its unit.
     */
    @Column(name = "EXPIRATIONPERIOD")
    private Long expirationPeriod;

    @Column(name = "PASSWORDHASH")
    private String passwordHash;

    @Column(name = "SUPPRESSNOTIFICATION", nullable = false)
    private boolean suppressNotification;

    /**
     * Nullable; MessageJpaRepository.findBySourceShareUuidIn looks messages up by this value in
     * bulk.
     */
    @Column(name = "SOURCESHAREUUID", length = 36)
    private String sourceShareUuid;

    @Column(name = "CREATED", nullable = false)
    private long created;
}
