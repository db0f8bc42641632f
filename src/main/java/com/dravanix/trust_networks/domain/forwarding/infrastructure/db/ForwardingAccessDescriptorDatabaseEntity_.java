/*
 * Static JPA metamodel for the access descriptor entity, used to build type-safe criteria queries
 * and specifications.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(ForwardingAccessDescriptorDatabaseEntity.class)
public abstract class ForwardingAccessDescriptorDatabaseEntity_ {

    /**
     * The string constants match the entity's field names, not the column names, so they must be
     * changed whenever a field is renamed.
     */
    public static final String ID = "id";
    public static final String ACCESSIBLE_UUID = "accessibleUuid";
    public static final String EMAIL = "email";
    public static final String ACCESS_KEY = "accessKey";
    public static final String PUBLIC_KEY_HASH = "publicKeyHash";

    /**
     * The persistence provider fills these static attributes when the metamodel is initialised,
     * and they are null before then. They are volatile so that other threads see the values once
     * set.
     */
    public static volatile jakarta.persistence.metamodel.EntityType<ForwardingAccessDescriptorDatabaseEntity> class_;
    public static volatile jakarta.persistence.metamodel.SingularAttribute<ForwardingAccessDescriptorDatabaseEntity, Long> id;
    public static volatile jakarta.persistence.metamodel.SingularAttribute<ForwardingAccessDescriptorDatabaseEntity, UUID> accessibleUuid;
    public static volatile jakarta.persistence.metamodel.SingularAttribute<ForwardingAccessDescriptorDatabaseEntity, String> email;
    public static volatile jakarta.persistence.metamodel.SingularAttribute<ForwardingAccessDescriptorDatabaseEntity, String> accessKey;
    public static volatile jakarta.persistence.metamodel.SingularAttribute<ForwardingAccessDescriptorDatabaseEntity, String> publicKeyHash;
}
