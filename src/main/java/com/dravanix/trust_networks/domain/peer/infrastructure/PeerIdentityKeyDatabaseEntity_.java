/*
 * Static JPA metamodel for PeerIdentityKeyDatabaseEntity, used to build type-checked criteria
 * queries without writing attribute names by hand. The String constants give each persistent
 * attribute's name. The volatile static fields are filled by the JPA provider when the persistence
 * unit starts, so they are null before that. Both sets must match the entity's field names and
 * types exactly. If a field is renamed or retyped in the entity, the matching constant and
 * attribute here must change with it, or queries built from them will fail.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(PeerIdentityKeyDatabaseEntity.class)
public abstract class PeerIdentityKeyDatabaseEntity_ {

    /**
     * Each constant equals the Java field name, not the database column name: "csrId", not
     * "CSR_ID".
     */
    public static final String ID = "id";
    public static final String UUID = "uuid";
    public static final String PEER_ID = "peerId";
    public static final String STATUS = "status";
    public static final String ENCRYPTED_PRIVATE_KEY = "encryptedPrivateKey";
    public static final String PUBLIC_KEY = "publicKey";
    public static final String CSR = "csr";
    public static final String CSR_ID = "csrId";
    public static final String SIGNED_CERTIFICATE = "signedCertificate";
    public static final String SERIAL_NUMBER = "serialNumber";
    public static final String AUTHORITY_KEY_ID = "authorityKeyId";
    public static final String VALID_FROM = "validFrom";
    public static final String VALID_TO = "validTo";
    public static final String CREATED_AT = "createdAt";
    public static final String INVALID_AT = "invalidAt";
    public static final String BASE_URL = "baseUrl";
    public static final String LAST_SYNC_EVENT_ID = "lastSyncEventId";

    /**
     * Describes the entity type as a whole; it is null until the provider initialises the
     * metamodel.
     */
    public static volatile EntityType<PeerIdentityKeyDatabaseEntity> class_;
    /**
     * Typed Long even though the entity field is a primitive long. Metamodel attributes use the
     * wrapper type.
     */
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, Long> id;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, UUID> uuid;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, UUID> peerId;
    /**
     * Typed with the nested Status enum, so criteria comparisons on status take Status constants.
     */
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, PeerIdentityKeyDatabaseEntity.Status> status;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, String> encryptedPrivateKey;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, String> publicKey;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, String> csr;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, UUID> csrId;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, String> signedCertificate;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, String> serialNumber;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, String> authorityKeyId;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, Long> validFrom;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, Long> validTo;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, Long> createdAt;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, Long> invalidAt;
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, String> baseUrl;
    /**
     * As with id, a primitive entity field appears here as Long.
     */
    public static volatile SingularAttribute<PeerIdentityKeyDatabaseEntity, Long> lastSyncEventId;
}
