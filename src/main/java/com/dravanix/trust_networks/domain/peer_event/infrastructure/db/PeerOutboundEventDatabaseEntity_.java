/*
 * Static JPA metamodel for PeerOutboundEventDatabaseEntity, used by criteria queries to refer to
 * its attributes by type rather than by raw strings. The string constants hold the entity's
 * attribute names, and the JPA provider fills in the volatile static fields when the persistence
 * unit starts. These names must match the entity's field names, or lookups by name fail at
 * runtime.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure.db;

import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;
import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEventStatus;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(PeerOutboundEventDatabaseEntity.class)
public abstract class PeerOutboundEventDatabaseEntity_ {
    public static final String ID = "id";
    public static final String UUID = "uuid";
    public static final String EVENT_TYPE = "eventType";
    public static final String SYSTEM_USER_UUID = "systemUserUuid";
    public static final String PAYLOAD = "payload";
    public static final String STATUS = "status";
    public static final String CREATED = "created";
    public static final String LAST_UPDATED = "lastUpdated";
    public static final String SENT = "sent";
    public static final String FAILURE_COUNT = "failureCount";
    public static final String FAILURE_STATUS_CODE = "failureStatusCode";
    public static final String FAILURE_ERROR_CODE = "failureErrorCode";

    /**
     * Stays null until the provider sets up the metamodel, so reading these fields earlier gives
     * null.
     */
    public static volatile EntityType<PeerOutboundEventDatabaseEntity> class_;

    /**
     * Primitive entity fields appear under their boxed types here, for example long id as Long and
     * int failureCount as Integer.
     */
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, Long> id;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, UUID> uuid;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, PeerEventType> eventType;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, UUID> systemUserUuid;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, String> payload;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, PeerOutboundEventStatus> status;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, Long> created;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, Long> lastUpdated;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, Long> sent;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, Integer> failureCount;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, Integer> failureStatusCode;
    public static volatile SingularAttribute<PeerOutboundEventDatabaseEntity, String> failureErrorCode;
}
