/*
 * JPA static metamodel for the email-domain entity: string constants name its attributes and the
 * volatile fields are filled in by the persistence provider, allowing type-checked criteria
 * queries.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(PeerEmailDomainDatabaseEntity.class)
public abstract class PeerEmailDomainDatabaseEntity_ {
    /**
     * These strings must match the entity's field names exactly.
     */
    public static final String ID = "id";
    public static final String DOMAIN = "domain";
    public static final String PEER_UUID = "peerUuid";

    public static volatile EntityType<PeerEmailDomainDatabaseEntity> class_;
    public static volatile SingularAttribute<PeerEmailDomainDatabaseEntity, Long> id;
    public static volatile SingularAttribute<PeerEmailDomainDatabaseEntity, String> domain;
    public static volatile SingularAttribute<PeerEmailDomainDatabaseEntity, UUID> peerUuid;
}
