/*
 * Read-only JPA view of the exchange log table: every data column is excluded from inserts and
 * updates, so rows are written only by the native statements in PeerExchangeLogDatabaseRepository
 * and read here.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "TRUSTNETWORKS_PEER_EXCHANGE", uniqueConstraints = @UniqueConstraint(columnNames = {"DOMAIN", "SERVER_URL"}))
public class PeerExchangeDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "DOMAIN", insertable = false, updatable = false)
    String domain;

    @Column(name = "SERVER_URL", insertable = false, updatable = false)
    String serverUrl;

    /**
     * Epoch milliseconds as a nullable Long; null means nothing has been recorded in that
     * direction yet.
     */
    @Column(name = "FIRST_SENT_AT", insertable = false, updatable = false)
    Long firstSentAt;

    @Column(name = "LAST_SENT_AT", insertable = false, updatable = false)
    Long lastSentAt;

    @Column(name = "FIRST_RECEIVED_AT", insertable = false, updatable = false)
    Long firstReceivedAt;

    @Column(name = "LAST_RECEIVED_AT", insertable = false, updatable = false)
    Long lastReceivedAt;
}
