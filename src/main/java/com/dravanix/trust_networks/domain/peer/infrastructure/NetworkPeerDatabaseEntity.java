/*
 * Maps one network peer to a row holding a database-generated id, a unique UUID and a URL of at
 * most 256 characters.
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
@Table(name = "TRUSTNETWORKS_NETWORK_PEER")
public class NetworkPeerDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    /**
     * The UUID, not the generated id, is what the repository finds and deletes peers by; the
     * unique constraint rejects a second row with the same UUID.
     */
    @Column(name = "UUID", nullable = false, unique = true)
    UUID uuid;

    @Column(name = "URL", nullable = false, length = 256)
    String url;

    NetworkPeerDatabaseEntity(UUID uuid, String url) {
        this.uuid = uuid;
        this.url = url;
    }
}
