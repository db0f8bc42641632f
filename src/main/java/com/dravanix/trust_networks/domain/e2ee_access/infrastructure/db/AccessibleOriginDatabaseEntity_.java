/*
 * JPA static metamodel for AccessibleOriginDatabaseEntity. The String constants name the entity
 * attributes for string-based queries. The volatile static fields are filled in by the JPA
 * provider when the persistence unit starts, so Criteria queries and specifications can refer to
 * the attributes with type checking.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(AccessibleOriginDatabaseEntity.class)
public abstract class AccessibleOriginDatabaseEntity_ {

    public static final String ID = "id";
    public static final String ACCESSIBLE_UUID = "accessibleUuid";
    public static final String ORIGINAL_ACCESSIBLE_PROXY_UUID = "originalAccessibleProxyUuid";
    public static final String CREATED_AT = "createdAt";

    /**
     * Null until the JPA provider has initialised the metamodel.
     */
    public static volatile EntityType<AccessibleOriginDatabaseEntity> class_;

    public static volatile SingularAttribute<AccessibleOriginDatabaseEntity, Long> id;
    public static volatile SingularAttribute<AccessibleOriginDatabaseEntity, UUID> accessibleUuid;
    public static volatile SingularAttribute<AccessibleOriginDatabaseEntity, UUID> originalAccessibleProxyUuid;
    /**
     * Typed as Long, matching the entity's primitive long field in boxed form.
     */
    public static volatile SingularAttribute<AccessibleOriginDatabaseEntity, Long> createdAt;

}
