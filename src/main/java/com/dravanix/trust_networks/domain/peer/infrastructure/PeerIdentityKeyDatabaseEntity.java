/*
 * Maps one peer identity key row, which moves through the states in Status and gains columns along
 * the way. The constructor fills only the columns known when a key is first made. peerId is set
 * later, and so are the certificate fields, invalidAt and lastSyncEventId. The fields are
 * package-private so the repository in this package can read and change them directly before
 * saving.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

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
import lombok.NoArgsConstructor;

/**
 * Persistence entity for a peer identity key. The private key is stored encrypted
 * (via {@link com.dravanix.trust_networks.domain.peer.model.KeyEncryption});
 * the public key, CSR and certificate are stored in PEM format.
 */
@Entity
@Table(name = "TRUSTNETWORKS_PEER_IDENTITY_KEY")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class PeerIdentityKeyDatabaseEntity {

    /**
     * Lifecycle order kept by the repository: CREATED, then REGISTERED, then ACTIVE. Any state can
     * move to INVALID.
     */
    public enum Status {
        CREATED, REGISTERED, ACTIVE, INVALID
    }

    /**
     * Assigned by the database on insert. Reads that order by id descending use it to pick the
     * most recently inserted row.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "UUID", nullable = false, unique = true)
    UUID uuid;

    /**
     * Nullable because it stays empty until the key is registered. An ACTIVE row without it fails
     * when it is mapped back to the model.
     */
    @Column(name = "PEER_ID")
    UUID peerId;

    /**
     * Stored as the constant's name, so renaming a Status constant leaves existing rows
     * unreadable.
     */
    @Column(name = "STATUS", nullable = false)
    @Enumerated(EnumType.STRING)
    Status status;

    @Column(name = "ENCRYPTED_PRIVATE_KEY", nullable = false, columnDefinition = "TEXT")
    String encryptedPrivateKey;

    @Column(name = "PUBLIC_KEY", nullable = false, columnDefinition = "TEXT")
    String publicKey;

    @Column(name = "CSR", nullable = false, columnDefinition = "TEXT")
    String csr;

    /**
     * Unique, so at most one row matches a CSR lookup.
     */
    @Column(name = "CSR_ID", nullable = false, unique = true)
    UUID csrId;

    // signed certificate data (present once ACTIVE)
    @Column(name = "SIGNED_CERTIFICATE", columnDefinition = "TEXT")
    String signedCertificate;

    /**
     * Holds the certificate serial as a hex string, for example 255 becomes "ff".
     */
    @Column(name = "SERIAL_NUMBER", length = 64)
    String serialNumber;

    @Column(name = "AUTHORITY_KEY_ID")
    String authorityKeyId;

    /**
     * Epoch milliseconds. validTo, createdAt and invalidAt use the same unit.
     */
    @Column(name = "VALID_FROM")
    Long validFrom;

    @Column(name = "VALID_TO")
    Long validTo;

    @Column(name = "CREATED_AT", nullable = false)
    Long createdAt;

    @Column(name = "INVALID_AT")
    Long invalidAt;

    @Column(name = "BASE_URL", nullable = false, length = 256)
    String baseUrl;

    /**
     * A primitive long, so a new row starts at 0 until activation copies a value in.
     */
    @Column(name = "LAST_SYNC_EVENT_ID", nullable = false)
    long lastSyncEventId;

    /**
     * Sets only the non-null creation columns. Status is passed in rather than fixed here.
     */
    PeerIdentityKeyDatabaseEntity(UUID uuid, Status status, String encryptedPrivateKey,
                                  String publicKey, String csr, UUID csrId, Long createdAt, String baseUrl) {
        this.uuid = uuid;
        this.status = status;
        this.encryptedPrivateKey = encryptedPrivateKey;
        this.publicKey = publicKey;
        this.csr = csr;
        this.csrId = csrId;
        this.createdAt = createdAt;
        this.baseUrl = baseUrl;
    }
}
