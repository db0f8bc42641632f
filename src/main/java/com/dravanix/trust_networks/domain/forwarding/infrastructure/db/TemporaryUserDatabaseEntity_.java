/*
 * Static JPA metamodel for TemporaryUserDatabaseEntity, giving typed attribute handles and name
 * constants for criteria queries and for the specifications accepted through
 * JpaSpecificationExecutor.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(TemporaryUserDatabaseEntity.class)
public abstract class TemporaryUserDatabaseEntity_ {

    /**
     * These strings must equal the entity's Java field names, not its column names, so renaming a
     * field means updating the matching constant.
     */
    public static final String ID = "id";
    public static final String TEMPORARY_USER_UUID = "temporaryUserUUID";
    public static final String EMAIL = "email";
    public static final String CONNECTION_ID = "connectionId";
    public static final String PEER_ID = "peerId";
    public static final String PUBLIC_KEY = "publicKey";
    public static final String PUBLIC_KEY_HASH = "publicKeyHash";
    public static final String LAST_UPDATED = "lastUpdated";

    /**
     * The persistence provider fills these static fields when the persistence unit starts, and
     * they are null before that. They are volatile so the values written at startup are visible to
     * every thread.
     */
    public static volatile EntityType<TemporaryUserDatabaseEntity> class_;

    public static volatile SingularAttribute<TemporaryUserDatabaseEntity, Long> id;
    public static volatile SingularAttribute<TemporaryUserDatabaseEntity, UUID> temporaryUserUUID;
    public static volatile SingularAttribute<TemporaryUserDatabaseEntity, String> email;
    public static volatile SingularAttribute<TemporaryUserDatabaseEntity, UUID> connectionId;
    public static volatile SingularAttribute<TemporaryUserDatabaseEntity, UUID> peerId;
    public static volatile SingularAttribute<TemporaryUserDatabaseEntity, String> publicKey;
    public static volatile SingularAttribute<TemporaryUserDatabaseEntity, String> publicKeyHash;
    public static volatile SingularAttribute<TemporaryUserDatabaseEntity, Long> lastUpdated;
}
