/*
 * JPA static metamodel for the inbound event entity. The string constants name the entity's Java
 * fields, not its columns, and the volatile attributes give type-checked handles for criteria
 * queries. The persistence provider fills the attribute fields when the persistence unit starts,
 * so they are null before that.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure.db;

import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;
import com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEventStatus;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(PeerInboundEventDatabaseEntity.class)
public abstract class PeerInboundEventDatabaseEntity_ {

    /**
     * Values are Java property names, for example EVENT_TYPE is eventType, for queries that name
     * attributes by string.
     */
    public static final String ID = "id";
    public static final String UUID = "uuid";
    public static final String EVENT_TYPE = "eventType";
    public static final String PARTNER_URL = "partnerUrl";
    public static final String PAYLOAD = "payload";
    public static final String STATUS = "status";
    public static final String CREATED = "created";
    public static final String PROCESSED = "processed";
    public static final String FAILURE_COUNT = "failureCount";

    public static volatile EntityType<PeerInboundEventDatabaseEntity> class_;

    /**
     * Typed as Long although the entity field is a primitive long, because metamodel attribute
     * types use the wrapper classes.
     */
    public static volatile SingularAttribute<PeerInboundEventDatabaseEntity, Long> id;
    public static volatile SingularAttribute<PeerInboundEventDatabaseEntity, UUID> uuid;
    public static volatile SingularAttribute<PeerInboundEventDatabaseEntity, PeerEventType> eventType;
    public static volatile SingularAttribute<PeerInboundEventDatabaseEntity, String> partnerUrl;
    public static volatile SingularAttribute<PeerInboundEventDatabaseEntity, String> payload;
    public static volatile SingularAttribute<PeerInboundEventDatabaseEntity, PeerInboundEventStatus> status;
    public static volatile SingularAttribute<PeerInboundEventDatabaseEntity, Long> created;
    public static volatile SingularAttribute<PeerInboundEventDatabaseEntity, Long> processed;
    public static volatile SingularAttribute<PeerInboundEventDatabaseEntity, Integer> failureCount;

}
