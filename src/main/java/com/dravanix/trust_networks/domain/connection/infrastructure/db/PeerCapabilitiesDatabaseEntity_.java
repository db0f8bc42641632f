/*
 * JPA static metamodel for the peer capabilities entity. The string constants name its attributes
 * for string-based queries. The volatile static attributes are filled in by the persistence
 * provider at startup and serve type-safe criteria queries.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(PeerCapabilitiesDatabaseEntity.class)
public abstract class PeerCapabilitiesDatabaseEntity_ {

    public static final String ID = "id";
    public static final String PEER_ID = "peerId";
    public static final String CAPABILITIES = "capabilities";

    public static volatile EntityType<PeerCapabilitiesDatabaseEntity> class_;
    public static volatile SingularAttribute<PeerCapabilitiesDatabaseEntity, Long> id;
    public static volatile SingularAttribute<PeerCapabilitiesDatabaseEntity, UUID> peerId;
    public static volatile SingularAttribute<PeerCapabilitiesDatabaseEntity, PartnerCapabilitiesDbDto> capabilities;

}
