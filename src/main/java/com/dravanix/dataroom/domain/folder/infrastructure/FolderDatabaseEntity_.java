/*
 * JPA static metamodel for FolderDatabaseEntity: the JPA provider fills the volatile attribute
 * fields when the persistence unit starts, and the string constants give the same attribute names
 * for queries built by name. Every name here must equal a field name in FolderDatabaseEntity, so
 * renaming a field there requires renaming the matching constant and attribute here.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.domain.folder.model.FolderState;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

@StaticMetamodel(FolderDatabaseEntity.class)
public abstract class FolderDatabaseEntity_ {

	public static final String ID = "id";
	public static final String CREATED_AT = "createdAt";
	public static final String FOLDER_ID = "folderId";
	public static final String PARENT_ID = "parentId";
	public static final String DATAROOM_ID = "dataroomId";
	public static final String NAME = "name";
	public static final String CREATED_BY_SECUTRANSFER_USER_ID = "createdBySecutransferUserId";
	public static final String LAST_MODIFIED = "lastModified";
	public static final String DELETION_ID = "deletionId";
	public static final String STATUS = "status";

	
	/**
	 * @see com.dravanix.dataroom.domain.folder.infrastructure.FolderDatabaseEntity
	 **/
	public static volatile EntityType<FolderDatabaseEntity> class_;

	/**
	 * These stay null until the provider has initialized the metamodel, so only code running after
	 * startup should read them; id is typed Long even though the entity field is a primitive long.
	 */
	public static volatile SingularAttribute<FolderDatabaseEntity, Long> id;
	public static volatile SingularAttribute<FolderDatabaseEntity, Instant> createdAt;
	public static volatile SingularAttribute<FolderDatabaseEntity, UUID> folderId;
	public static volatile SingularAttribute<FolderDatabaseEntity, UUID> parentId;
	public static volatile SingularAttribute<FolderDatabaseEntity, UUID> dataroomId;
	public static volatile SingularAttribute<FolderDatabaseEntity, String> name;
	public static volatile SingularAttribute<FolderDatabaseEntity, UUID> createdBySecutransferUserId;
	public static volatile SingularAttribute<FolderDatabaseEntity, Instant> lastModified;
	public static volatile SingularAttribute<FolderDatabaseEntity, UUID> deletionId;
	public static volatile SingularAttribute<FolderDatabaseEntity, FolderState> status;

}
