/*
 * Static JPA metamodel for PeerUserDatabaseEntity; the provider fills the attribute fields when
 * the persistence unit starts.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(PeerUserDatabaseEntity.class)
public abstract class PeerUserDatabaseEntity_ {

    /**
     * These names must match the entity's Java field names exactly.
     */
    public static final String ID = "id";
    public static final String USER_ID = "userId";
    public static final String PEER_ID = "peerId";

    public static volatile EntityType<PeerUserDatabaseEntity> class_;
    /**
     * Typed Long although the entity's id field is a primitive long.
     */
    public static volatile SingularAttribute<PeerUserDatabaseEntity, Long> id;
    public static volatile SingularAttribute<PeerUserDatabaseEntity, UUID> userId;
    public static volatile SingularAttribute<PeerUserDatabaseEntity, UUID> peerId;
}
