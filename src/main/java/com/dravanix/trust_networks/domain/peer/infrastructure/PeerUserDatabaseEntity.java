/*
 * Maps one row that links a single user to a single peer.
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

/**
 * Persistence entity linking a user to a peer.
 */
@Entity
@Table(name = "TRUSTNETWORKS_PEER_USER")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class PeerUserDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    /**
     * Both columns are unique, so each user links to at most one peer and each peer to at most one
     * user.
     */
    @Column(name = "USER_ID", nullable = false, unique = true)
    UUID userId;

    @Column(name = "PEER_ID", nullable = false, unique = true)
    UUID peerId;

    PeerUserDatabaseEntity(UUID userId, UUID peerId) {
        this.userId = userId;
        this.peerId = peerId;
    }
}
