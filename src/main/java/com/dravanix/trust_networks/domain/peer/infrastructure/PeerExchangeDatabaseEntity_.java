/*
 * JPA static metamodel for the exchange entity, exposing each attribute both as a name constant
 * and as a typed attribute field for criteria queries.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PeerExchangeDatabaseEntity.class)
public abstract class PeerExchangeDatabaseEntity_ {
    /**
     * Each constant must equal the matching field name on the entity, or string-based queries
     * built from it fail.
     */
    public static final String ID = "id";
    public static final String DOMAIN = "domain";
    public static final String SERVER_URL = "serverUrl";
    public static final String FIRST_SENT_AT = "firstSentAt";
    public static final String LAST_SENT_AT = "lastSentAt";
    public static final String FIRST_RECEIVED_AT = "firstReceivedAt";
    public static final String LAST_RECEIVED_AT = "lastReceivedAt";

    /**
     * Null in source; the persistence provider assigns these, and volatile makes that assignment
     * visible to other threads.
     */
    public static volatile EntityType<PeerExchangeDatabaseEntity> class_;
    public static volatile SingularAttribute<PeerExchangeDatabaseEntity, Long> id;
    public static volatile SingularAttribute<PeerExchangeDatabaseEntity, String> domain;
    public static volatile SingularAttribute<PeerExchangeDatabaseEntity, String> serverUrl;
    public static volatile SingularAttribute<PeerExchangeDatabaseEntity, Long> firstSentAt;
    public static volatile SingularAttribute<PeerExchangeDatabaseEntity, Long> lastSentAt;
    public static volatile SingularAttribute<PeerExchangeDatabaseEntity, Long> firstReceivedAt;
    public static volatile SingularAttribute<PeerExchangeDatabaseEntity, Long> lastReceivedAt;
}
