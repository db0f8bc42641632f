/*
 * Gives typed and string handles to each persisted attribute of TrashBinEntryDatabaseEntity for
 * the JPA Criteria API, as used by the repository's expiration specification. The string constants
 * must equal the entity's field names exactly. The JPA provider fills in the volatile static
 * attributes when the persistence unit starts, so they are null before that.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.repository;

import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntityType;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntryState;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.TrashBinActorType;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

@StaticMetamodel(TrashBinEntryDatabaseEntity.class)
public abstract class TrashBinEntryDatabaseEntity_ {
    /**
     * Names for string-based lookups such as root.get(name); renaming an entity field requires
     * changing the matching constant as well.
     */
    public static final String ID = "id";
    public static final String DELETED_ENTITY_ID = "deletedEntityId";
    public static final String ENTITY_TYPE = "entityType";
    public static final String ENTITY_NAME = "entityName";
    public static final String DELETION_ID = "deletionId";
    public static final String DELETED_AT = "deletedAt";
    public static final String DELETED_BY_ID = "deletedById";
    public static final String DELETED_BY_ACTOR = "deletedByActor";
    public static final String DELETED_BY_USER_EMAIL = "deletedByUserEmail";
    public static final String DELETED_BY_DISPLAY_NAME = "deletedByDisplayName";
    public static final String ORIGINAL_PATH = "originalPath";
    public static final String ORIGINAL_UUID_PATH = "originalUuidPath";
    public static final String STATE = "state";



    /**
     * Volatile so that values the provider assigns at startup are visible to every thread that
     * reads them later.
     */
    public static volatile EntityType<TrashBinEntryDatabaseEntity> class_;

	/**
	 * Typed as Long because a generic type argument cannot be primitive, although the entity field
	 * is a primitive long.
	 */
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, Long> id;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, UUID> deletedEntityId;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, TrashBinEntityType> entityType;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, String> entityName;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, UUID> deletionId;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, Instant> deletedAt;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, UUID> deletedById;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, TrashBinActorType> deletedByActor;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, String> deletedByUserEmail;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, String> deletedByDisplayName;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, String> originalPath;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, String> originalUuidPath;
	public static volatile SingularAttribute<TrashBinEntryDatabaseEntity, TrashBinEntryState> state;
}
