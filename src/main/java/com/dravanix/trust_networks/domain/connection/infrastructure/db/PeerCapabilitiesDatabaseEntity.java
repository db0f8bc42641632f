/*
 * JPA entity holding one capabilities record per peer. Rows are keyed by a database-generated
 * identity id, and the peer id column is unique. The capabilities value is stored as a JSON
 * column.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import jakarta.persistence.Basic;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Entity
@Table(name = "TRUSTNETWORKS_PEER_CAPABILITIES")
@Getter
public class PeerCapabilitiesDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "PEER_ID", nullable = false, unique = true)
    private UUID peerId;

    /**
     * This is the only field with a setter, so an update always replaces the whole stored
     * capabilities value.
     */
    @Basic
    @JdbcTypeCode(SqlTypes.JSON)
    @Column(name = "CAPABILITIES", nullable = false)
    @Setter
    private PartnerCapabilitiesDbDto capabilities;

    PeerCapabilitiesDatabaseEntity(UUID peerId, PartnerCapabilitiesDbDto capabilities) {
        this.peerId = peerId;
        this.capabilities = capabilities;
    }

    /**
     * No-argument constructor required by JPA to load rows.
     */
    protected PeerCapabilitiesDatabaseEntity() {
    }

}
