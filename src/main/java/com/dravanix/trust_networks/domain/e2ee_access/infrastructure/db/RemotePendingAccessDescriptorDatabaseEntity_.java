/*
 * JPA static metamodel for the pending-access entity, giving typed attribute handles and their
 * names as strings for criteria queries and specifications.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(RemotePendingAccessDescriptorDatabaseEntity.class)
public abstract class RemotePendingAccessDescriptorDatabaseEntity_ {
    /**
     * Each name must match the entity field exactly, because criteria paths built from these
     * strings are resolved against the entity's attributes at run time.
     */
    public static final String ID = "id";
    public static final String OWNING_USER_EMAIL = "owningUserEmail";
    public static final String ACCESSIBLE_UUID = "accessibleUuid";
    public static final String ORIGINAL_ACCESSIBLE_UUID = "originalAccessibleUuid";
    public static final String PUBLIC_KEY_HASH = "publicKeyHash";
    public static final String RELEASING_USER_UUID = "releasingUserUuid";

    /**
     * The persistence provider fills these static fields when the persistence unit starts, and
     * code that reads them before then sees null.
     */
    public static volatile EntityType<RemotePendingAccessDescriptorDatabaseEntity> class_;

    public static volatile SingularAttribute<RemotePendingAccessDescriptorDatabaseEntity, Long> id;
    public static volatile SingularAttribute<RemotePendingAccessDescriptorDatabaseEntity, String> owningUserEmail;
    public static volatile SingularAttribute<RemotePendingAccessDescriptorDatabaseEntity, UUID> accessibleUuid;
    public static volatile SingularAttribute<RemotePendingAccessDescriptorDatabaseEntity, UUID> originalAccessibleUuid;
    public static volatile SingularAttribute<RemotePendingAccessDescriptorDatabaseEntity, String> publicKeyHash;
    public static volatile SingularAttribute<RemotePendingAccessDescriptorDatabaseEntity, UUID> releasingUserUuid;
}
