/*
 * Beans that belong to configurations still left out of the build (the access, file, activity
 * and public link configurations): each is declared here as its own configuration
 * declares it, with the same bean name. Remove a bean here once its own configuration is built.
 */
package com.dravanix.dataroom.domain.commons.infrastructure;

import com.dravanix.dataroom.domain.access.infrastructure.repository.assignedaccessrole.AssignedAccessRoleDatabaseEntity;
import com.dravanix.dataroom.domain.access.infrastructure.repository.groupassignedaccessrole.GroupAssignedAccessRoleDatabaseEntity;
import com.dravanix.dataroom.domain.access.infrastructure.repository.pendingassignedaccessrole.PendingAssignedAccessRoleDatabaseEntity;
import com.dravanix.dataroom.domain.activity.infrastructure.ActivityDatabaseEntity;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ContextAllowanceChecker;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListMinimalAssignedAccessRolesService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AvailableAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.file.infrastructure.FileDatabaseEntity;
import com.dravanix.dataroom.domain.folder.model.Folders;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class DataroomInterimBeansConfiguration {

    @Bean
    Set<Class<?>> pendingAssignedAccessRoleEntityClasses() {
        return Set.of(PendingAssignedAccessRoleDatabaseEntity.class);
    }

    @Bean
    Set<Class<?>> groupAssignedAccessRoleEntityClasses() {
        return Set.of(GroupAssignedAccessRoleDatabaseEntity.class);
    }

}
