/*
 * Registers the group access role entity and the listeners that react to group events. These
 * events are a role assigned to, changed for or revoked from a group, a group deleted, membership
 * changed, and a dataroom or folder deleted. Five listeners each delegate to one application
 * service received by type, while the two deletion listeners work directly on
 * GroupAssignedAccessRoles. The configuration holds no state, and with proxyBeanMethods off every
 * collaborator arrives as a method parameter.
 */
package com.dravanix.dataroom.domain.access.infrastructure;

import com.dravanix.dataroom.domain.access.infrastructure.listener.accessrolechanged.AccessRoleAssignedToGroupListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.accessrolechanged.AccessRoleForGroupChangedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.accessrolechanged.AccessRoleForGroupRevokedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted.GroupAssignedAccessRoleDataroomDeletedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted.GroupAssignedAccessRoleFolderDeletedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged.GroupMembershipChangedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged.UserGroupDeletedListener;
import com.dravanix.dataroom.domain.access.infrastructure.repository.groupassignedaccessrole.GroupAssignedAccessRoleDatabaseEntity;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.AssignAccessRoleToGroupMembersService;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.ChangeAccessRoleForGroupMembersService;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.RevokeAccessRolesDerivedFromGroupService;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.RevokeGroupFromAllTargetsService;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.SyncGroupMembershipToDataroomAccessService;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class GroupAssignedAccessRoleConfiguration {

    /**
     * Contributes the group role entity class as a Set<Class<?>> bean named
     * groupAssignedAccessRoleEntityClasses, alongside same-typed sets from the other access
     * configurations.
     */
    @Bean
    Set<Class<?>> groupAssignedAccessRoleEntityClasses() {
        return Set.of(GroupAssignedAccessRoleDatabaseEntity.class);
    }

    /**
     * The three role-change listeners hand assignment, revocation and change events to
     * member-level services. Those services are resolved from the context by type, so each type
     * needs exactly one candidate bean.
     */
    @Bean
    AccessRoleAssignedToGroupListener accessRoleAssignedToGroupListener(
            AssignAccessRoleToGroupMembersService assignAccessRoleToGroupMembersService) {
        return new AccessRoleAssignedToGroupListener(assignAccessRoleToGroupMembersService);
    }

    @Bean
    AccessRoleForGroupRevokedListener accessRoleForGroupRevokedListener(
            RevokeAccessRolesDerivedFromGroupService revokeAccessRolesDerivedFromGroupService) {
        return new AccessRoleForGroupRevokedListener(revokeAccessRolesDerivedFromGroupService);
    }

    @Bean
    AccessRoleForGroupChangedListener accessRoleForGroupChangedListener(
            ChangeAccessRoleForGroupMembersService changeAccessRoleForGroupMembersService) {
        return new AccessRoleForGroupChangedListener(changeAccessRoleForGroupMembersService);
    }

    /**
     * Group deletion and membership changes follow the same pattern of one service per listener.
     */
    @Bean
    UserGroupDeletedListener userGroupDeletedListener(
            RevokeGroupFromAllTargetsService revokeGroupFromAllTargetsService) {
        return new UserGroupDeletedListener(revokeGroupFromAllTargetsService);
    }

    @Bean
    GroupMembershipChangedListener groupMembershipChangedListener(
            SyncGroupMembershipToDataroomAccessService syncGroupMembershipToDataroomAccessService) {
        return new GroupMembershipChangedListener(syncGroupMembershipToDataroomAccessService);
    }

    /**
     * Both deletion listeners share the single GroupAssignedAccessRoles bean instead of going
     * through an application service.
     */
    @Bean
    GroupAssignedAccessRoleDataroomDeletedListener groupAssignedAccessRoleDataroomDeletedListener(
            GroupAssignedAccessRoles groupAssignedAccessRoles) {
        return new GroupAssignedAccessRoleDataroomDeletedListener(groupAssignedAccessRoles);
    }

    @Bean
    GroupAssignedAccessRoleFolderDeletedListener groupAssignedAccessRoleFolderDeletedListener(
            GroupAssignedAccessRoles groupAssignedAccessRoles) {
        return new GroupAssignedAccessRoleFolderDeletedListener(groupAssignedAccessRoles);
    }

}
