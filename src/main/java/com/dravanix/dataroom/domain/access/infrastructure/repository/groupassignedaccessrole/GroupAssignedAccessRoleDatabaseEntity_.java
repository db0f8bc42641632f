/*
 * JPA static metamodel for the group assigned access role entity, used to name its attributes in a
 * type-checked way in criteria queries. The string constants give each persistent field's name for
 * APIs that take attribute names as text. The volatile attribute fields are filled in by the
 * persistence provider when it bootstraps, so they stay null until then.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.groupassignedaccessrole;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(GroupAssignedAccessRoleDatabaseEntity.class)
public abstract class GroupAssignedAccessRoleDatabaseEntity_ {
    /**
     * Each constant must equal the Java field name in the entity, not its column name, since
     * criteria paths resolve by attribute.
     */
    public static final String ID = "id";
    public static final String GROUP_ASSIGNED_ACCESS_ROLE_ID = "groupAssignedAccessRoleId";
    public static final String ASSIGNED_ON_EPOCH_MILLI = "assignedOnEpochMilli";
    public static final String ASSIGNED_BY_SECUTRANSFER_USER_ID = "assignedBySecutransferUserId";
    public static final String FOR_DATAROOM_ID = "forDataroomId";
    public static final String FOR_FOLDER_ID = "forFolderId";
    public static final String ACCESS_ROLE_NAME = "accessRoleName";
    public static final String TO_GROUP_ID = "toGroupId";

    /**
     * Read these only after the persistence unit has started; before that each is null.
     */
    public static volatile EntityType<GroupAssignedAccessRoleDatabaseEntity> class_;
    public static volatile SingularAttribute<GroupAssignedAccessRoleDatabaseEntity, Long> id;
    public static volatile SingularAttribute<GroupAssignedAccessRoleDatabaseEntity, UUID> groupAssignedAccessRoleId;
    public static volatile SingularAttribute<GroupAssignedAccessRoleDatabaseEntity, Long> assignedOnEpochMilli;
    public static volatile SingularAttribute<GroupAssignedAccessRoleDatabaseEntity, UUID> assignedBySecutransferUserId;
    public static volatile SingularAttribute<GroupAssignedAccessRoleDatabaseEntity, UUID> forDataroomId;
    public static volatile SingularAttribute<GroupAssignedAccessRoleDatabaseEntity, UUID> forFolderId;
    public static volatile SingularAttribute<GroupAssignedAccessRoleDatabaseEntity, AccessRoleName> accessRoleName;
    public static volatile SingularAttribute<GroupAssignedAccessRoleDatabaseEntity, UUID> toGroupId;
}
