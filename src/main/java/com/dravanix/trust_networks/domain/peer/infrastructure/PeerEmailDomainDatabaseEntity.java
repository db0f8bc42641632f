/*
 * Maps an email domain to the UUID of the peer it belongs to, one row per domain.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "TRUSTNETWORKS_PEER_EMAIL_DOMAIN")
public class PeerEmailDomainDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    /**
     * Unique, so a domain can point at only one peer at a time, while one peer may own many
     * domains.
     */
    @Column(name = "DOMAIN", nullable = false, unique = true)
    String domain;

    /**
     * A plain UUID column rather than a JPA relation to the peer entity.
     */
    @Column(name = "PEER_UUID", nullable = false)
    UUID peerUuid;

    PeerEmailDomainDatabaseEntity(String domain, UUID peerUuid) {
        this.domain = domain;
        this.peerUuid = peerUuid;
    }
}
