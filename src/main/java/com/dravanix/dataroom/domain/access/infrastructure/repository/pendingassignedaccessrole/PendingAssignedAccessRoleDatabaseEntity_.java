/*
 * JPA static metamodel of the pending assignment entity, which lets criteria queries name its
 * attributes in a type-checked way. It mirrors each persistent field as an attribute descriptor
 * and as a string constant.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.pendingassignedaccessrole;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

@StaticMetamodel(PendingAssignedAccessRoleDatabaseEntity.class)
public abstract class PendingAssignedAccessRoleDatabaseEntity_ {

	/**
	 * The volatile attribute fields stay null until the persistence provider fills them at
	 * startup, so reading one earlier yields null.
	 */
	public static volatile SingularAttribute<PendingAssignedAccessRoleDatabaseEntity, Long> id;
	public static volatile SingularAttribute<PendingAssignedAccessRoleDatabaseEntity, Instant> assignedOn;
	public static volatile SingularAttribute<PendingAssignedAccessRoleDatabaseEntity, UUID> pendingAssignedAccessRoleId;
	public static volatile SingularAttribute<PendingAssignedAccessRoleDatabaseEntity, UUID> assignedBySecutransferUserId;
	public static volatile SingularAttribute<PendingAssignedAccessRoleDatabaseEntity, UUID> forDataroomId;
	public static volatile SingularAttribute<PendingAssignedAccessRoleDatabaseEntity, UUID> forFolderId;
	public static volatile SingularAttribute<PendingAssignedAccessRoleDatabaseEntity, AccessRoleName> accessRoleName;
	public static volatile SingularAttribute<PendingAssignedAccessRoleDatabaseEntity, String> toEmail;
	public static volatile SingularAttribute<PendingAssignedAccessRoleDatabaseEntity, UUID> derivedFromGroupId;
	public static volatile EntityType<PendingAssignedAccessRoleDatabaseEntity> class_;

	/**
	 * These constants repeat the entity's field names. They must be kept equal to those names
	 * whenever a field is renamed, or lookups by name fail.
	 */
	public static final String ID = "id";
	public static final String ASSIGNED_ON = "assignedOn";
	public static final String PENDING_ASSIGNED_ACCESS_ROLE_ID = "pendingAssignedAccessRoleId";
	public static final String ASSIGNED_BY_SECUTRANSFER_USER_ID = "assignedBySecutransferUserId";
	public static final String FOR_DATAROOM_ID = "forDataroomId";
	public static final String FOR_FOLDER_ID = "forFolderId";
	public static final String ACCESS_ROLE_NAME = "accessRoleName";
	public static final String TO_EMAIL = "toEmail";
	public static final String DERIVED_FROM_GROUP_ID = "derivedFromGroupId";

}
