/*
 * Adapts the JPA entity repository for group access-role assignments to the
 * GroupAssignedAccessRoles domain port. Domain identifiers go in as raw UUIDs, and rows come back
 * as GroupAssignedAccessRole objects through the nested DomainModelMapper. Dataroom-level
 * assignments are addressed with the DEFAULT_FOLDER_ID sentinel from the entity repository, so
 * every parent lookup first turns a ParentId into either its folder UUID or that sentinel. Writes
 * arrive as domain events through persistChange, which inserts a row, updates its role name or
 * deletes it by aggregate id. Bulk cleanups delete by dataroom or folder inside their own
 * transaction.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.groupassignedaccessrole;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoleId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleAssignedToGroup;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleForGroupChanged;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleForGroupRevoked;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.GroupAssignedAccessRoleEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as a Spring service so callers receive it through the port interface. Lombok builds a
 * constructor for the final entityRepository only, because the mapper is initialised inline.
 */
@Service
@RequiredArgsConstructor
public class GroupAssignedAccessRoleDatabaseRepository implements GroupAssignedAccessRoles {

    private final GroupAssignedAccessRoleEntityRepository entityRepository;

    /**
     * Holds no state, so one instance serves every call; it is not a Spring bean and needs no
     * injection.
     */
    private final DomainModelMapper domainModelMapper = new DomainModelMapper();

    @Override
    public Optional<GroupAssignedAccessRole> findForGroupInParent(
            SecutransferUserGroupId groupId,
            ParentId parentId) {
        // A dataroom-level ParentId has no folder, so the sentinel is searched for instead; a
        // folder parent uses the folder's own UUID.
        UUID searchForFolderId = parentId.isFolder()
                ? parentId.getFolder().getId()
                : GroupAssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID;
        // The findFirst query returns at most one row, so if several rows match the same dataroom,
        // folder and group, only one is mapped. An empty Optional means the group has no
        // assignment made directly on this parent.
        return entityRepository.findFirstByForDataroomIdAndForFolderIdAndToGroupId(
                parentId.getInDataroomId().getId(),
                searchForFolderId,
                groupId.getId()
        ).map(domainModelMapper::map);
    }

    @Override
    public List<GroupAssignedAccessRole> findAllForParentAndAncestors(ParentId parentId) {
        var parentFolderId = parentId.isFolder()
                ? parentId.getFolder().getId()
                : GroupAssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID;
        // The three UUIDs are passed in the order the query method declares them (folderId,
        // dataroomId, defaultFolderId). The Set result drops repeated rows before mapping.
        var assignments = entityRepository.findAllForFolderAndParents(
                parentFolderId,
                parentId.getInDataroomId().getId(),
                GroupAssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID
        );
        // Mapping a Set yields a list with no defined order, so callers cannot rely on ancestors
        // coming before descendants.
        return assignments.stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public List<GroupAssignedAccessRole> findForFolder(FolderId folderId) {
        return entityRepository.findAllByForFolderId(folderId.getId())
                .stream().map(domainModelMapper::map)
                .toList();
    }

    @Override
    public List<GroupAssignedAccessRole> findAllForGroup(SecutransferUserGroupId groupId) {
        return entityRepository.findAllByToGroupId(groupId.getId())
                .stream().map(domainModelMapper::map)
                .toList();
    }

    @Override
    public boolean existsForGroup(SecutransferUserGroupId groupId) {
        return entityRepository.existsByToGroupId(groupId.getId());
    }

    @Override
    public boolean existsWithRowLock(GroupAssignedAccessRoleId groupAssignedAccessRoleId) {
        // The row is read under a pessimistic write lock that lasts only while the caller's
        // transaction is open, so concurrent writers to the same assignment wait until it ends.
        // The loaded row itself is discarded and only its presence is reported.
        return entityRepository.findLockedByGroupAssignedAccessRoleId(groupAssignedAccessRoleId.getId())
                .isPresent();
    }

    @Override
    @Transactional
    public void deleteAllForDataroom(DataroomId dataroomId) {
        // A bulk modifying query needs a transaction, which @Transactional supplies when the
        // caller has none. Rows already loaded into the current persistence context are not
        // evicted by it.
        entityRepository.deleteAllByForDataroomId(dataroomId.getId());
    }

    @Override
    @Transactional
    public void deleteAllForFolder(DataroomId dataroomId, FolderId folderId) {
        // Removes only assignments made directly on this folder; those on its subfolders or at
        // dataroom level remain.
        entityRepository.deleteAllByForDataroomIdAndForFolderId(dataroomId.getId(), folderId.getId());
    }

    @Override
    public GroupAssignedAccessRole persistChange(GroupAssignedAccessRoleEvent event) {
        // The switch has no default branch, so each new GroupAssignedAccessRoleEvent subtype needs
        // its own case here. Every branch returns the assignment as it now stands, or as it stood
        // before deletion.
        return switch (event) {
            case AccessRoleAssignedToGroup groupAssignment ->
                    save(GroupAssignedAccessRole.fromEvent(groupAssignment));
            case AccessRoleForGroupChanged groupAssignmentChange ->
                    applyToExistingRow(groupAssignmentChange);
            case AccessRoleForGroupRevoked revoked ->
                    deleteExistingRow(revoked);
        };
    }

    private GroupAssignedAccessRole applyToExistingRow(AccessRoleForGroupChanged change) {
        // Throws IllegalStateException when no row carries the aggregate id, so a change event for
        // an assignment never saved or already revoked fails rather than creating a row.
        var entity = entityRepository.findByGroupAssignedAccessRoleId(change.getAggregateId())
                .orElseThrow(() -> new IllegalStateException(
                        "Cannot apply " + change.getClass().getSimpleName()
                                + " — no aggregate with id " + change.getAggregateId()));
        // Only the role name is copied; group, parent, assigner and assignment time keep their
        // stored values.
        entity.accessRoleName = change.getAccessRoleName();
        // The entity returned by save is mapped rather than the loaded one, because save may hand
        // back a different managed instance.
        return domainModelMapper.map(entityRepository.save(entity));
    }

    private GroupAssignedAccessRole deleteExistingRow(AccessRoleForGroupRevoked revocation) {
        var entity = entityRepository.findByGroupAssignedAccessRoleId(revocation.getAggregateId())
                .orElseThrow(() -> new IllegalStateException(
                        "Cannot apply " + revocation.getClass().getSimpleName()
                                + " — no aggregate with id " + revocation.getAggregateId()));
        // Mapped before the delete so the caller still receives the revoked assignment's full data
        // once the row is gone.
        GroupAssignedAccessRole deletedRole = domainModelMapper.map(entity);
        entityRepository.delete(entity);
        return deletedRole;
    }

    private GroupAssignedAccessRole save(GroupAssignedAccessRole groupAssignedAccessRole) {
        // Converted to an entity and back so the returned domain object reflects exactly what save
        // returned.
        var entity = domainModelMapper.map(groupAssignedAccessRole);
        GroupAssignedAccessRoleDatabaseEntity savedEntity = entityRepository.save(entity);
        return domainModelMapper.map(savedEntity);
    }

    /**
     * Converts in both directions between the persistence row and the domain aggregate; the
     * overload is chosen by argument type.
     */
    static class DomainModelMapper {

        GroupAssignedAccessRole map(GroupAssignedAccessRoleDatabaseEntity entity) {
            var id = GroupAssignedAccessRoleId.from(entity.groupAssignedAccessRoleId);
            var assignedOn = UniformPreciseTime.from(entity.assignedOnEpochMilli);
            var assignedBy = SecutransferUserId.from(entity.assignedBySecutransferUserId);
            var dataroomId = DataroomId.from(entity.forDataroomId);
            // A stored sentinel folder id turns back into a dataroom-level parent, and any other
            // folder id becomes a folder parent in the same dataroom. For example, a row whose
            // forFolderId equals DEFAULT_FOLDER_ID yields ParentId.from(dataroomId).
            var forParentId = GroupAssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID.equals(entity.forFolderId)
                    ? ParentId.from(dataroomId)
                    : ParentId.from(dataroomId, entity.forFolderId);
            var toGroupId = SecutransferUserGroupId.from(entity.toGroupId);
            return GroupAssignedAccessRole.rehydrate(
                    id, assignedOn, assignedBy, forParentId,
                    entity.accessRoleName, toGroupId
            );
        }

        GroupAssignedAccessRoleDatabaseEntity map(GroupAssignedAccessRole groupAssignedAccessRole) {
            return new GroupAssignedAccessRoleDatabaseEntity(
                    groupAssignedAccessRole.getId(),
                    groupAssignedAccessRole.getAssignedOn(),
                    groupAssignedAccessRole.getAssignedBySecutransferUserId(),
                    groupAssignedAccessRole.getForParent().getInDataroomId(),
                    groupAssignedAccessRole.getForParent().isFolder()
                            ? groupAssignedAccessRole.getForParent().getFolder() : null,
                    groupAssignedAccessRole.getAccessRoleName(),
                    groupAssignedAccessRole.getToGroupId()
            );
        }

    }

}
