package com.dravanix.dataroom.domain.access.infrastructure.repository.groupassignedaccessrole;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoleId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.Generated;
import lombok.ToString;

@Entity
@Table(name = "GROUPASSIGNEDACCESSROLE")
@ToString
public class GroupAssignedAccessRoleDatabaseEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;
    @Column(name = "GROUPASSIGNEDACCESSROLEID")
    UUID groupAssignedAccessRoleId;
    @Column(name = "ASSIGNEDON")
    long assignedOnEpochMilli;
    @Column(name = "ASSIGNEDBYSECUTRANSFERUSERID")
    UUID assignedBySecutransferUserId;
    @Column(name = "FORDATAROOMID")
    UUID forDataroomId;
    @Column(name = "FORFOLDERID")
    UUID forFolderId;
    @Enumerated(EnumType.STRING)
    @Column(name = "ACCESSROLENAME")
    AccessRoleName accessRoleName;
    @Column(name = "TOGROUPID")
    UUID toGroupId;

    @Generated
    protected GroupAssignedAccessRoleDatabaseEntity(){}

    GroupAssignedAccessRoleDatabaseEntity(
        GroupAssignedAccessRoleId id,
        UniformPreciseTime assignedOn,
        SecutransferUserId assignedBySecutransferUserId,
        DataroomId forDataroomId,
        FolderId forFolderId,
        AccessRoleName accessRoleName,
        SecutransferUserGroupId toGroupId){
        this.groupAssignedAccessRoleId = id.getId();
        this.assignedOnEpochMilli = assignedOn.toEpochMilli();
        this.assignedBySecutransferUserId = assignedBySecutransferUserId.getId();
        this.forDataroomId = forDataroomId.getId();
        this.forFolderId = forFolderId == null ? GroupAssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID : forFolderId.getId();
        this.accessRoleName = accessRoleName;
        this.toGroupId = toGroupId.getId();
    }
}
