/*
 * Maps one row of TRUSTNETWORKS_TEMPORARY_USER. Domain value types are flattened into plain UUIDs,
 * a string email and an epoch-millisecond long. The public constructor builds a new row, and
 * TemporaryUserDatabaseRepository changes existing rows through the Lombok setters.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.user.model.UserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jspecify.annotations.Nullable;

@Entity
@Table(name = "TRUSTNETWORKS_TEMPORARY_USER")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Data
public class TemporaryUserDatabaseEntity {

    /**
     * The database assigns this identity on insert, and it is not carried into TemporaryUser when
     * a row is read back.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "TEMPORARYUSERUUID", nullable = false)
    private UUID temporaryUserUUID;

    @Column(name = "EMAIL", nullable = false)
    private String email;

    /**
     * Connection and peer columns are nullable, and a null here reads back as a null ConnectionId
     * or PeerId.
     */
    @Column(name = "CONNECTIONID")
    private UUID connectionId;

    @Column(name = "PEERID")
    private UUID peerId;

    @Column(name = "PUBLICKEY")
    private String publicKey;

    @Column(name = "PUBLICKEYHASH")
    private String publicKeyHash;

    @Column(name = "LASTUPDATED")
    private Long lastUpdated;

    /**
     * Both key arguments may be null, because the repository passes null when the domain user has
     * no public key.
     */
    public TemporaryUserDatabaseEntity(
            UserId temporaryUserUUID,
            UserEmail address,
            @Nullable UUID connectionUuid,
            @Nullable UUID peerUuid,
            UniformPreciseTime lastUpdated,
            String publicKey,
            String publicKeyHash) {
        this.temporaryUserUUID = temporaryUserUUID.getId();
        this.email = address.getValue();
        this.connectionId = connectionUuid;
        this.peerId = peerUuid;
        // Stored as epoch milliseconds and rebuilt with UniformPreciseTime.from on read.
        this.lastUpdated = lastUpdated.toEpochMilli();
        this.publicKey = publicKey;
        this.publicKeyHash = publicKeyHash;
    }
}
