/*
 * JPA static metamodel for AssignedAccessRoleDatabaseEntity, giving type-checked handles to its
 * attributes for Criteria queries. The String constants hold the Java field names, not the @Column
 * names. The volatile SingularAttribute fields are filled in by the JPA provider when the
 * persistence unit initialises and are null before then.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.assignedaccessrole;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

@StaticMetamodel(AssignedAccessRoleDatabaseEntity.class)
public abstract class AssignedAccessRoleDatabaseEntity_ {

    /**
     * Each constant must match the entity's field spelling exactly. Renaming a field without
     * updating its constant here makes name-based attribute lookups fail at runtime.
     */
    public static final String ID = "id";

    public static final String ASSIGNED_ON = "assignedOn";
    public static final String ASSIGNED_ACCESS_ROLE_ID = "assignedAccessRoleId";
    public static final String ASSIGNED_BY_SECUTRANSFER_USER_ID = "assignedBySecutransferUserId";
    public static final String FOR_DATAROOM_ID = "forDataroomId";
    public static final String FOR_FOLDER_ID = "forFolderId";
    public static final String ACCESS_ROLE_NAME = "accessRoleName";
    public static final String TO_SECUTRANSFER_USER_ID = "toSecutransferUserId";
    public static final String DERIVED_FROM_GROUP_ID = "derivedFromGroupId";

    public static volatile EntityType<AssignedAccessRoleDatabaseEntity> class_;

    /**
     * Typed as Long, the boxed form of the entity's primitive long id.
     */
    public static volatile SingularAttribute<AssignedAccessRoleDatabaseEntity, Long> id;

    public static volatile SingularAttribute<AssignedAccessRoleDatabaseEntity, Instant> assignedOn;
    public static volatile SingularAttribute<AssignedAccessRoleDatabaseEntity, UUID> assignedAccessRoleId;
    public static volatile SingularAttribute<AssignedAccessRoleDatabaseEntity, UUID> assignedBySecutransferUserId;
    public static volatile SingularAttribute<AssignedAccessRoleDatabaseEntity, UUID> forDataroomId;
    public static volatile SingularAttribute<AssignedAccessRoleDatabaseEntity, UUID> forFolderId;
    public static volatile SingularAttribute<AssignedAccessRoleDatabaseEntity, AccessRoleName> accessRoleName;
    public static volatile SingularAttribute<AssignedAccessRoleDatabaseEntity, UUID> toSecutransferUserId;
    public static volatile SingularAttribute<AssignedAccessRoleDatabaseEntity, UUID> derivedFromGroupId;

}
