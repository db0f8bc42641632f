/*
 * JPA mapping for one stored access descriptor. It links an accessible item's UUID to a recipient
 * email, that recipient's access key and the hash of their public key. Every column is non-null,
 * and several rows may share one accessible UUID.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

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
@Table(name = "TRUSTNETWORKS_FORWARDING_ACCESS_DESCRIPTOR")
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class ForwardingAccessDescriptorDatabaseEntity {

    /**
     * The database assigns the key on insert. Because the field is a primitive long, it reads 0
     * until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "ACCESSIBLEUUID", nullable = false)
    private UUID accessibleUuid;

    @Column(name = "EMAIL", nullable = false)
    private String email;

    /**
     * Room is allowed for access keys of up to 2048 characters, well beyond the default column
     * length.
     */
    @Column(name = "ACCESSKEY", nullable = false, length = 2048)
    private String accessKey;

    @Column(name = "PUBLICKEYHASH", nullable = false)
    private String publicKeyHash;

    /**
     * The only public constructor; the repository uses it when writing. The protected no-arg
     * constructor exists for JPA.
     */
    public ForwardingAccessDescriptorDatabaseEntity(java.util.UUID accessibleUuid, String userEmail, String accessKey, String publicKeyHash) {
        this.accessibleUuid = accessibleUuid;
        this.email = userEmail;
        this.accessKey = accessKey;
        this.publicKeyHash = publicKeyHash;
    }

}
