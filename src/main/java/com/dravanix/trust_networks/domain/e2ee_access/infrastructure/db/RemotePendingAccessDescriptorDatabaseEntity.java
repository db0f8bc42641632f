/*
 * Maps one pending-access record to the TRUSTNETWORKS_REMOTE_PENDING_ACCESS_DESCRIPTOR table. Each
 * record holds the owning email, the current and original accessible UUIDs, a public key hash and
 * an optional releasing user. Lombok generates accessors, equals and hashCode, so the repository
 * can change a loaded row through setters before saving it.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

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

@Entity
@Table(name = "TRUSTNETWORKS_REMOTE_PENDING_ACCESS_DESCRIPTOR")
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class RemotePendingAccessDescriptorDatabaseEntity {
    /**
     * The database identity column assigns this on insert, so a newly constructed instance keeps
     * the primitive default 0 until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    @Column(name = "OWNINGUSEREMAIL", nullable = false)
    private String owningUserEmail;
    @Column(name = "ACCESSIBLEUUID", nullable = false)
    private UUID accessibleUuid;
    @Column(name = "ORIGINALACCESSIBLEUUID", nullable = false)
    private UUID originalAccessibleUuid;
    @Column(name = "PUBLICKEYHASH", nullable = false)
    private String publicKeyHash;
    /**
     * This is the only nullable column, and a row with no releasing user never matches the
     * releasing-user lookup.
     */
    @Column(name = "RELEASINGUSERUUID")
    private UUID releasingUserUuid;

    public RemotePendingAccessDescriptorDatabaseEntity(String owningUserEmail, UUID accessibleUuid, UUID originalAccessibleUuid, String publicKeyHash, UUID releasingUserUuid) {
        this.owningUserEmail = owningUserEmail;
        this.accessibleUuid = accessibleUuid;
        this.originalAccessibleUuid = originalAccessibleUuid;
        this.publicKeyHash = publicKeyHash;
        this.releasingUserUuid = releasingUserUuid;
    }
}
