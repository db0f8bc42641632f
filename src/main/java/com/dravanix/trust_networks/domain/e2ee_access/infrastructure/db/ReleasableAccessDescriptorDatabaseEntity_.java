/*
 * Static JPA metamodel for the descriptor entity, giving type-checked attribute handles and
 * attribute-name strings for criteria queries and specifications. The JPA provider fills the
 * volatile fields at startup, while the string constants can be used at any time.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptorStatus;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(ReleasableAccessDescriptorDatabaseEntity.class)
public abstract class ReleasableAccessDescriptorDatabaseEntity_ {

  /**
   * Each constant must equal the matching field name in the entity exactly, since string-based
   * criteria look attributes up by this name; renaming a field without updating the constant
   * breaks those lookups at runtime.
   */
  public static final String ID = "id";
  public static final String STATUS = "status";
  public static final String ACCESSIBLE_UUID = "accessibleUuid";
  public static final String ORIGINAL_ACCESSIBLE_UUID = "originalAccessibleUuid";
  public static final String USER_UUID = "userUuid";
  public static final String SENDER_USER_UUID = "senderUserUuid";
  public static final String OWNING_USER_EMAIL = "owningUserEmail";
  public static final String PUBLIC_KEY = "publicKey";
  public static final String PUBLIC_KEY_HASH = "publicKeyHash";
  public static final String ATTEMPTS = "attempts";
  public static final String CREATED_AT = "createdAt";
  public static final String UPDATED_AT = "updatedAt";

  /**
   * Null until the persistence unit is initialized, so criteria code must not read these fields
   * during static initialization.
   */
  public static volatile EntityType<ReleasableAccessDescriptorDatabaseEntity> class_;
  /**
   * The primitive long and int fields appear here with their boxed types Long and Integer, because
   * metamodel generics cannot take primitives.
   */
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, Long> id;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, ReleasableAccessDescriptorStatus> status;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, UUID> accessibleUuid;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, UUID> originalAccessibleUuid;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, UUID> userUuid;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, UUID> senderUserUuid;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, String> owningUserEmail;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, String> publicKey;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, String> publicKeyHash;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, Integer> attempts;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, Long> createdAt;
  public static volatile SingularAttribute<ReleasableAccessDescriptorDatabaseEntity, Long> updatedAt;
}
