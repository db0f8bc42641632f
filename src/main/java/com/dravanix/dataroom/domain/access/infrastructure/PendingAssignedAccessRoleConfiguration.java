/*
 * Wires pending access roles: it registers their entity, builds invitation acceptance, and sets up
 * listeners that revoke pending roles orphaned by user, folder or dataroom changes. Acceptance
 * combines the pending and assigned role stores with folders and a dataroom-name lookup, and its
 * listener only forwards to it. The folder and dataroom listeners page through pending roles 100
 * at a time in ascending assignedOn order, each with a new PageTraversal. The user-side listener
 * gets no paging arguments. Each listener wraps a model bean declared in this class and received
 * as a method parameter.
 */
package com.dravanix.dataroom.domain.access.infrastructure;

import com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted.RevokeForDataroomPendingAssignedAccessRolesIfOrphanedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted.RevokeForFolderPendingAssignedAccessRolesIfOrphanedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged.AcceptPendingAssignedAccessRoleInvitationListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged.RevokePendingAssignedAccessRolesIfOrphanedListener;
import com.dravanix.dataroom.domain.access.infrastructure.repository.pendingassignedaccessrole.PendingAssignedAccessRoleDatabaseEntity;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AcceptPendingAssignedAccessRoleInvitation;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeForDataroomPendingAssignedAccessRoleIfOrphaned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeForFolderPendingAssignedAccessRoleIfOrphaned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokePendingAssignedAccessRoleIfOrphaned;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroom.model.FindDataroomName;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.infrastructure.PageTraversal;

import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Sort;

@Configuration(proxyBeanMethods = false)
public class PendingAssignedAccessRoleConfiguration {

    /**
     * Contributes the pending role entity class as a Set<Class<?>> bean, told apart from the other
     * configurations' sets by its method name.
     */
    @Bean
    Set<Class<?>> pendingAssignedAccessRoleEntityClasses() {
        return Set.of(PendingAssignedAccessRoleDatabaseEntity.class);
    }

    /**
     * The qualifier selects the bean named findDataroomName. Acceptance receives both the pending
     * and the assigned role stores along with folders.
     */
    @Bean
    AcceptPendingAssignedAccessRoleInvitation acceptPendingAssignedAccessRoleInvitation(PendingAssignedAccessRoles pendingAssignedAccessRoles,
                                                                                        @Qualifier("findDataroomName") FindDataroomName findDataroomName,
                                                                                        Folders folders, AssignedAccessRoles assignedAccessRoles) {

        return new AcceptPendingAssignedAccessRoleInvitation(
                pendingAssignedAccessRoles,
                findDataroomName,
                folders,
                assignedAccessRoles
        );
    }

    /**
     * The folder orphan check for pending roles pairs the pending role store with Folders,
     * mirroring the assigned-role folder check.
     */
    @Bean
    RevokeForFolderPendingAssignedAccessRoleIfOrphaned revokeForFolderPendingAssignedAccessRoleIfOrphaned(
            PendingAssignedAccessRoles pendingAssignedAccessRoles,
            Folders folders
    ) {
        return new RevokeForFolderPendingAssignedAccessRoleIfOrphaned(
                pendingAssignedAccessRoles,
                folders
        );
    }

    /**
     * Although its bean name ends in Service, this bean is a listener. Unlike the folder and
     * dataroom variants, it takes no page size, sort or traversal.
     */
    @Bean
    RevokePendingAssignedAccessRolesIfOrphanedListener revokePendingAssignedAccessRolesIfOrphanedService(
            RevokePendingAssignedAccessRoleIfOrphaned revokePendingAssignedAccessRoleIfOrphaned
    ) {
        return new RevokePendingAssignedAccessRolesIfOrphanedListener(revokePendingAssignedAccessRoleIfOrphaned);
    }

    @Bean
    RevokePendingAssignedAccessRoleIfOrphaned revokePendingAssignedAccessRoleIfOrphaned(
            PendingAssignedAccessRoles pendingAssignedAccessRoles,
            @Qualifier("datarooms") Datarooms datarooms
    ) {
        return new RevokePendingAssignedAccessRoleIfOrphaned(pendingAssignedAccessRoles);
    }

    /**
     * Page size 100 and the assignedOn sort are literals here rather than the configurable
     * property or the constant in AssignedAccessRoleConfiguration, so changing either means
     * editing both pending listeners. The sort string must still name a property of the queried
     * entity.
     */
    @Bean
    RevokeForFolderPendingAssignedAccessRolesIfOrphanedListener revokeForFolderPendingAssignedAccessRolesIfOrphanedService(
            RevokeForFolderPendingAssignedAccessRoleIfOrphaned revokeForFolderPendingAssignedAccessRoleIfOrphaned
    ) {
        return new RevokeForFolderPendingAssignedAccessRolesIfOrphanedListener(
                100,
                Sort.by(Sort.Order.asc("assignedOn")),
                revokeForFolderPendingAssignedAccessRoleIfOrphaned,
                new PageTraversal()
        );
    }

    /**
     * The qualifier selects the bean named datarooms, the same one the assigned-role dataroom
     * orphan check uses.
     */
    @Bean
    RevokeForDataroomPendingAssignedAccessRoleIfOrphaned revokeForDataroomPendingAssignedAccessRoleIfOrphaned(
            PendingAssignedAccessRoles pendingAssignedAccessRoles,
            @Qualifier("datarooms") Datarooms datarooms
    ) {
        return new RevokeForDataroomPendingAssignedAccessRoleIfOrphaned(
                pendingAssignedAccessRoles,
                datarooms
        );
    }

    /**
     * Same paging as the folder listener: pages of 100 in ascending assignedOn order with its own
     * traversal instance.
     */
    @Bean
    RevokeForDataroomPendingAssignedAccessRolesIfOrphanedListener revokeForDataroomPendingAssignedAccessRolesIfOrphanedService(
            RevokeForDataroomPendingAssignedAccessRoleIfOrphaned revokeForDataroomPendingAssignedAccessRoleIfOrphaned
    ) {
        return new RevokeForDataroomPendingAssignedAccessRolesIfOrphanedListener(
                100,
                Sort.by(Sort.Order.asc("assignedOn")),
                revokeForDataroomPendingAssignedAccessRoleIfOrphaned,
                new PageTraversal()
        );
    }

    /**
     * The listener only forwards to the acceptance model built above; its bean name ends in
     * Service although the type is a listener.
     */
    @Bean
    AcceptPendingAssignedAccessRoleInvitationListener acceptPendingAssignedAccessRoleInvitationService(
            AcceptPendingAssignedAccessRoleInvitation acceptPendingAssignedAccessRoleInvitation
    ) {
        return new AcceptPendingAssignedAccessRoleInvitationListener(acceptPendingAssignedAccessRoleInvitation);
    }
}
