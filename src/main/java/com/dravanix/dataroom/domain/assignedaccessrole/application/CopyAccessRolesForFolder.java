/*
 * Copies the access roles of one folder onto a new folder within a single transaction. Roles
 * assigned directly to users are copied first; each copy yields events that are triggered at once
 * through the user-role repository. Group-assigned roles are copied and persisted one by one, but
 * their events are held back and published only after every group copy has been persisted.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleAssignedToGroup;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;

import java.util.ArrayList;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class CopyAccessRolesForFolder {
    final AssignedAccessRoles assignedAccessRoles;
    final GroupAssignedAccessRoles groupAssignedAccessRoles;
    final DomainEventPublisher domainEventPublisher;

    @Transactional
    public void copyAccessRolesForFolder(FolderId folderId, FolderId newFolderId) {
        // A role may yield several events or none, and each event is triggered as soon as it is
        // produced.
        this.assignedAccessRoles.findForFolder(folderId)
            .forEach(assignedAccessRole -> assignedAccessRole.copyForFolder(newFolderId)
                .forEach(this.assignedAccessRoles::trigger));

        var events = new ArrayList<AccessRoleAssignedToGroup>();

        this.groupAssignedAccessRoles.findForFolder(folderId)
            .forEach(groupAssignedAccessRole -> groupAssignedAccessRole.copyForFolder(newFolderId)
                .ifPresent(group -> {
                    this.groupAssignedAccessRoles.persistChange(group);
                    events.add(group);
                }));

        // Publishing only after the loop means listeners never see a group event while other group
        // copies are still unsaved.
        events.forEach(this.domainEventPublisher::publish);
    }
}
