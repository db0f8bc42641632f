/*
 * Handles a group deletion by revoking every group assignment the group holds, across all
 * datarooms and folders. Each grant is processed in turn: revoke yields an
 * AccessRoleForGroupRevoked event, the repository persists it, and the publisher announces it, all
 * within one transaction.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.application;

import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleForGroupRevoked;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Revokes a deleted group from every target it holds a role on. The group's grants are
 * enumerated with {@link GroupAssignedAccessRoles#findAllForGroup} and each is revoked through
 * the domain, persisted, and its {@code AccessRoleForGroupRevoked} event published.
 */
@Log4j2
@Service
@RequiredArgsConstructor
public class RevokeGroupFromAllTargetsService {

    private final GroupAssignedAccessRoles groupAssignedAccessRoles;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * For every {@code GroupAssignedAccessRole} of {@code groupId}: trigger its domain-layer
     * revocation, persist the change, then publish the {@code AccessRoleForGroupRevoked} event. A
     * group that held no dataroom access yields an empty list and is a no-op.
     */
    @Transactional
    public void revokeFromAllTargets(final SecutransferUserGroupId groupId) {
        // All of the group's grants are loaded up front, regardless of target.
        final List<GroupAssignedAccessRole> held = groupAssignedAccessRoles.findAllForGroup(groupId);
        // The early return logs the no-access case at debug level instead of an info line with
        // zero targets.
        if (held.isEmpty()) {
            log.debug("Deleted group [{}] held no dataroom access; nothing to revoke", groupId.getId());
            return;
        }
        log.info("Revoking access for deleted group [{}] across {} target(s)", groupId.getId(), held.size());
        held.forEach(groupAssignedAccessRole -> {
            // Within each grant, persist comes before publish, and events are published inside the
            // loop, so publishing and persisting alternate from one grant to the next.
            final AccessRoleForGroupRevoked event = groupAssignedAccessRole.revoke();
            groupAssignedAccessRoles.persistChange(event);
            domainEventPublisher.publish(event);
        });
    }
}
