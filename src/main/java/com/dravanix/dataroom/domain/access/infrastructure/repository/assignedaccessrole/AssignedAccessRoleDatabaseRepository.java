/*
 * Stores access-role grants for datarooms and folders through a Spring Data entity repository and
 * turns stored rows back into domain roles. Writes arrive as domain events: trigger matches the
 * event type to assign, change or revoke logic. It applies that logic to the database first and
 * only then publishes the event. triggerBulk groups many assignments by target and inserts only
 * the missing ones. Every read passes entities to the nested DomainModelMapper, which resolves the
 * role definition, the user's licensed actions and, for folder grants, the folder's descendants. A
 * folder id equal to DEFAULT_FOLDER_ID marks a dataroom-wide grant everywhere in this code.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.assignedaccessrole;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleAssigned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleForFolderAssigned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AdditionalForFolderAccessRoleAssigned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AdditionalForFolderAccessRoleAssignedFromGroup;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleChanged;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleEvent;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleId;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleRevoked;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AvailableAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.BulkAccessRoleEvent;
import com.dravanix.dataroom.domain.assignedaccessrole.model.FolderAccessRoleAssigned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForDataroomAccessRoleAssigned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForDataroomAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForDataroomAssignedAccessRoleChanged;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForDataroomAssignedAccessRoleRevoked;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForFolderAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForFolderAssignedAccessRoleChanged;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForFolderAssignedAccessRoleRevoked;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActions;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActionsForUser;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.RawParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.infrastructure.FolderClosureRepository;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.domain.commons.model.ValidationError;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.annotation.Lazy;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

@Service
@Log4j2
public class AssignedAccessRoleDatabaseRepository implements AssignedAccessRoles {

    private final AssignedAccessRoleEntityRepository assignedAccessRoleEntityRepository;
    private final DomainEventPublisher domainEventPublisher;
    private final DomainModelMapper domainModelMapper;

    public AssignedAccessRoleDatabaseRepository(
            AssignedAccessRoleEntityRepository assignedAccessRoleEntityRepository,
            DomainEventPublisher domainEventPublisher,
            AvailableAccessRoles availableAccessRoles,
            FolderClosureRepository folderClosureRepository,
            @Lazy LicensedActions licensedActions) {
        this.assignedAccessRoleEntityRepository = assignedAccessRoleEntityRepository;
        this.domainEventPublisher = domainEventPublisher;
        // The mapper is built here, not injected, so this repository owns it and every read and
        // write maps rows through the same three collaborators.
        this.domainModelMapper = new DomainModelMapper(availableAccessRoles, folderClosureRepository, licensedActions);
    }

    /**
     * Finds the single row matching a grant's identifying combination: dataroom, user, role name,
     * folder (DEFAULT_FOLDER_ID for dataroom grants) and originating group. When no group is
     * given, the IsNull query variant is chosen, so a direct grant is matched only against other
     * direct grants. It is never matched against a group-derived row whose other fields are equal.
     */
    private Optional<AssignedAccessRoleDatabaseEntity> findExistingEntityByUniqueConstraint(UUID dataroomId, UUID userId,
                                                                                            AccessRoleName accessRoleName, UUID forFolderId,
                                                                                            UUID derivedFromGroupId) {
        var existing = derivedFromGroupId == null
                ? assignedAccessRoleEntityRepository.findByForDataroomIdAndToSecutransferUserIdAndAccessRoleNameAndForFolderIdAndDerivedFromGroupIdIsNull(
                        dataroomId, userId, accessRoleName, forFolderId)
                : assignedAccessRoleEntityRepository.findByForDataroomIdAndToSecutransferUserIdAndAccessRoleNameAndForFolderIdAndDerivedFromGroupId(
                        dataroomId, userId, accessRoleName, forFolderId, derivedFromGroupId);
        existing.ifPresent(entity -> log.info("Found existing entity with same unique constraint combination: {}", entity));
        return existing;
    }

    /**
     * Assignment is idempotent. If a row with the same key exists, it is mapped and returned and
     * nothing is written, so the result may carry the stored id and timestamp rather than those in
     * the event. The lookup uses DEFAULT_FOLDER_ID as the folder, the value the mapper reads as
     * dataroom-wide.
     */
    private AssignedAccessRole assignAccessRoleForDataroom(ForDataroomAccessRoleAssigned accessRoleAssigned) {
        return findExistingEntityByUniqueConstraint(
                accessRoleAssigned.getInDataroomId(),
                accessRoleAssigned.getToSecutransferUserId(),
                accessRoleAssigned.getAccessRoleName(),
                AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID,
                derivedFromGroupIdOf(accessRoleAssigned)
        )
                .map(domainModelMapper::map)
                .orElseGet(() -> {
                    // saveEntity can return an already stored row instead of this new one when the
                    // insert collides, so the mapped result is always whatever is actually in the
                    // database.
                    AssignedAccessRoleDatabaseEntity newEntity = newEntityForDataroom(accessRoleAssigned);
                    var entity = saveEntity(newEntity);
                    return domainModelMapper.map(entity);
                });
    }

    /**
     * Takes the general AccessRoleAssigned rather than the dataroom event type so bulk assignment
     * can reuse it for every non-folder grant. Raw UUIDs from the event are wrapped into their
     * typed ids here, and the constructor without a folder id is used.
     */
    private static AssignedAccessRoleDatabaseEntity newEntityForDataroom(AccessRoleAssigned accessRoleAssigned) {
        return new AssignedAccessRoleDatabaseEntity(
                accessRoleAssigned.getAssignedOn(),
                AssignedAccessRoleId.from(accessRoleAssigned.getAssignedAccessRoleId()),
                SecutransferUserId.from(accessRoleAssigned.getAssignedBySecutransferUserId()),
                DataroomId.from(accessRoleAssigned.getInDataroomId()),
                accessRoleAssigned.getAccessRoleName(),
                SecutransferUserId.from(accessRoleAssigned.getToSecutransferUserId()),
                derivedFromGroupIdOf(accessRoleAssigned)
        );
    }

    /**
     * Same find-or-create flow as the dataroom variant, but the key and the new row carry the
     * event's folder id. A grant on one folder therefore never matches an equal grant on another
     * folder or on the dataroom.
     */
    private AssignedAccessRole assignAccessRoleForFolder(AccessRoleForFolderAssigned accessRoleAssigned) {
        return findExistingEntityByUniqueConstraint(
                accessRoleAssigned.getInDataroomId(),
                accessRoleAssigned.getToSecutransferUserId(),
                accessRoleAssigned.getAccessRoleName(),
                accessRoleAssigned.getForFolderId(),
                derivedFromGroupIdOf(accessRoleAssigned)
        )
                .map(domainModelMapper::map)
                .orElseGet(() -> {
                    AssignedAccessRoleDatabaseEntity newEntity = newEntityForFolder(accessRoleAssigned);
                    var entity = saveEntity(newEntity);
                    return domainModelMapper.map(entity);
                });
    }

    /**
     * Uses the constructor that also takes a FolderId, placed between the assigning user and the
     * dataroom.
     */
    private static AssignedAccessRoleDatabaseEntity newEntityForFolder(AccessRoleForFolderAssigned accessRoleAssigned) {
        return new AssignedAccessRoleDatabaseEntity(
                accessRoleAssigned.getAssignedOn(),
                AssignedAccessRoleId.from(accessRoleAssigned.getAssignedAccessRoleId()),
                SecutransferUserId.from(accessRoleAssigned.getAssignedBySecutransferUserId()),
                FolderId.from(accessRoleAssigned.getForFolderId()),
                DataroomId.from(accessRoleAssigned.getInDataroomId()),
                accessRoleAssigned.getAccessRoleName(),
                SecutransferUserId.from(accessRoleAssigned.getToSecutransferUserId()),
                derivedFromGroupIdOf(accessRoleAssigned)
        );
    }

    /**
     * Unwraps the optional group into a raw UUID, or null for a direct grant. That null selects
     * the IsNull lookup above and the direct-grant branch of GrantTarget.
     */
    private static UUID derivedFromGroupIdOf(AccessRoleAssigned accessRoleAssigned) {
        return accessRoleAssigned.getDerivedFromGroupId().map(SecutransferUserGroupId::getId).orElse(null);
    }

    /**
     * Returns the stored entity. A DataIntegrityViolationException is treated as a possible
     * duplicate from a repeated or concurrent write. The stored row is looked up first by its
     * assigned access role id, then by the unique key combination. The first row found is returned
     * as if the save had worked, so callers get either a stored row or the original failure.
     */
    @NotNull
    private AssignedAccessRoleDatabaseEntity saveEntity(AssignedAccessRoleDatabaseEntity newEntity) {
        try {
            return assignedAccessRoleEntityRepository.save(newEntity);
        } catch (DataIntegrityViolationException e) {
            log.error("Potential duplicated entity: {}", newEntity, e);

            // The entity may already be stored; fall back to the stored one before giving up.
            Optional<AssignedAccessRoleDatabaseEntity> existingByAssignedId = findByAssignedAccessRoleId(newEntity);
            // An id match comes first because it is the very grant this call tried to write.
            if (existingByAssignedId.isPresent()) {
                return existingByAssignedId.get();
            }

            // A key match may be a different grant with its own id. The caller then receives that
            // row, not one carrying the id it tried to save.
            Optional<AssignedAccessRoleDatabaseEntity> existingByConstraint = findByUniqueConstraintCombination(newEntity);
            if (existingByConstraint.isPresent()) {
                return existingByConstraint.get();
            }

            // Neither lookup found a row, so the violation had some other cause and the original
            // exception is rethrown with its stack intact.
            throw e;
        }
    }

    /**
     * Skips the query and returns empty when the entity has no id, rather than searching with
     * null.
     */
    private Optional<AssignedAccessRoleDatabaseEntity> findByAssignedAccessRoleId(AssignedAccessRoleDatabaseEntity entity) {
        var assignedAccessRoleId = entity.assignedAccessRoleId;
        if (assignedAccessRoleId != null) {
            var existing = assignedAccessRoleEntityRepository.findByAssignedAccessRoleId(assignedAccessRoleId);
            if (existing.isPresent()) {
                log.debug("Found existing entity by assignedAccessRoleId: {}", existing.get());
                return existing;
            }
        }
        return Optional.empty();
    }

    /**
     * Reuses the key lookup with the entity's own fields. forFolderId already holds either a
     * folder id or DEFAULT_FOLDER_ID, so no branching on grant kind is needed.
     */
    private Optional<AssignedAccessRoleDatabaseEntity> findByUniqueConstraintCombination(AssignedAccessRoleDatabaseEntity entity) {
        var existing = findExistingEntityByUniqueConstraint(
                entity.forDataroomId,
                entity.toSecutransferUserId,
                entity.accessRoleName,
                entity.forFolderId,
                entity.derivedFromGroupId
        );
        existing.ifPresent(found -> log.debug("Found existing entity by unique constraint combination: {}", found));
        return existing;
    }

    /**
     * Every grant in the dataroom, folder grants included, grouped into one result per user.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findAllForDataroom(DataroomId dataroomId) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllByForDataroomId(dataroomId.getId()));
    }

    /**
     * The typed ids are unwrapped into a set of raw UUIDs for the query. Results are grouped per
     * user and dataroom, so the one user yields at most one element per dataroom.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findAllForSecutransferUserForDatarooms(Set<DataroomId> dataroomIds,
                                                                                             SecutransferUserId secutransferUserId) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllByParentIdsAndToSecutransferUserId(
                        dataroomIds.stream().map(DataroomId::getId).collect(Collectors.toSet()),
                        secutransferUserId.getId()));
    }

    /**
     * Which rows apply to each file is decided by the entity repository query. The result is still
     * grouped by user and dataroom, not by file.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findAllForSecutransferUserForFiles(Set<FileId> fileIds,
                                                                                         SecutransferUserId secutransferUserId) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllByFileIdsAndToSecutransferUserId(
                        fileIds.stream().map(FileId::getId).collect(Collectors.toSet()),
                        secutransferUserId.getId()));
    }

    /**
     * Same pattern as the file variant, with folder ids unwrapped for the folder query.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findAllForSecutransferUserForFolders(Set<FolderId> folderIds,
                                                                                            SecutransferUserId secutransferUserId) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllByFolderIdsAndToSecutransferUserId(
                        folderIds.stream().map(FolderId::getId).collect(Collectors.toSet()),
                        secutransferUserId.getId()));
    }

    /**
     * Only dataroom-wide grants: rows whose folder column equals DEFAULT_FOLDER_ID.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findForDataRoomOnly(DataroomId dataroomId) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllByForDataroomIdAndForFolderId(dataroomId.getId(),
                        AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID));
    }

    /**
     * A file inside a folder uses the folder-and-parents query with that folder, the file's
     * dataroom and DEFAULT_FOLDER_ID. A file placed directly in the dataroom gets only the
     * dataroom-wide grants.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findForFileParents(File file) {
        return file.getFileInformation().getParentId().isFolder()
                ? domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllForFolderAndParents(file.getFileInformation().getParentId().getFolder().getId(),
                        file.getContainingDataroomId().getId(),
                        AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID))
                : findForDataRoomOnly(file.getContainingDataroomId());
    }

    /**
     * Only rows stored exactly on this folder. Grants on its ancestors or on the dataroom are not
     * included.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findForFolder(FolderId folderId) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllByForFolderId(folderId.getId()));
    }

    /**
     * The page is applied to entity rows before grouping. A page of 20 rows may therefore yield
     * fewer than 20 results, and one user's rows can be split across two pages.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findForFolder(FolderId folderId, Pageable pageable) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllByForFolderId(folderId.getId(), pageable));
    }

    /**
     * Same query as findForFileParents, started from the folder's own id, with the dataroom taken
     * from the folder's parent id.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findForFolderAndParents(Folder folder) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllForFolderAndParents(folder.getId().getId(),
                        folder.getParentId().getInDataroomId().getId(),
                        AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID));
    }

    /**
     * Same branching as findForFileParents, but it starts from a parent id that can be either a
     * folder or the dataroom itself.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findForParentIdAndAncestors(ParentId parentId) {
        return parentId.isFolder()
                ? domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllForFolderAndParents(parentId.getFolder().getId(),
                        parentId.getInDataroomId().getId(),
                        AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID))
                : findForDataRoomOnly(parentId.getInDataroomId());
    }

    /**
     * Returns empty when the user has no row in the dataroom, because the single-group mapper
     * rejects an empty collection. All rows returned share one user and one dataroom, which that
     * mapper assumes.
     */
    @Override
    public Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForDataroom(DataroomId dataroomId,
                                                                                              SecutransferUserId secutransferUserId) {
        Set<AssignedAccessRoleDatabaseEntity> entities = assignedAccessRoleEntityRepository
                        .findByForDataroomIdAndToSecutransferUserId(dataroomId.getId(), secutransferUserId.getId());

        return entities.isEmpty() ? Optional.empty() : Optional.of(domainModelMapper.mapForSameUserAndSameDataroom(entities));
    }

    /**
     * Looks at the whole dataroom holding the file, not only the file's folder chain. The dataroom
     * query has no folder condition, so the user's grants on unrelated folders are included too.
     */
    @Override
    public Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForFile(File file,
                                                                                           SecutransferUserId secutransferUserId) {
        return findForSecutransferUserForDataroom(file.getContainingDataroomId(), secutransferUserId);
    }

    /**
     * Delegates to the dataroom lookup with the folder's dataroom. Like the file variant, it
     * includes the user's grants on every folder in that dataroom.
     */
    @Override
    public Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForFolder(Folder folder,
                                                                                              SecutransferUserId secutransferUserId) {
        return findForSecutransferUserForDataroom(folder.getParentId().getInDataroomId(), secutransferUserId);
    }

    /**
     * Each ParentId is reduced to its raw id through RawParentId, which can be a dataroom or a
     * folder id, and only OWNER rows are fetched. mapBatch returns the roles as a flat set with no
     * per-user grouping.
     */
    @Override
    public Set<AssignedAccessRole> findOwnersForParents(List<ParentId> parentIds) {
        var entities = assignedAccessRoleEntityRepository.findAllByAccessRoleNameAndParentIds(AccessRoleName.OWNER,
                parentIds.stream().map(id -> RawParentId.from(id).getId()).toList(),
                AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID);
        return domainModelMapper.mapBatch(entities);
    }

    /**
     * Same empty check as the user-and-dataroom lookup, but the rows are those the query ties to
     * one raw parent id.
     */
    @Override
    public Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForParentId(ParentId parentId, SecutransferUserId secutransferUserId) {
        Set<AssignedAccessRoleDatabaseEntity> entities = assignedAccessRoleEntityRepository
                .findByParentIdAndToSecutransferUserId(RawParentId.from(parentId).getId(), secutransferUserId.getId());

        return entities.isEmpty() ? Optional.empty() : Optional.of(domainModelMapper.mapForSameUserAndSameDataroom(entities));
    }

    /**
     * Returns only user ids, excluding the given user. Several rows for the same user collapse
     * into one entry in the set.
     */
    @Override
    public Set<SecutransferUserId> findIdOfAccesseesToParentExceptFor(UUID parentId, SecutransferUserId secutransferUserId) {
        return assignedAccessRoleEntityRepository
                .findIdOfAccesseesToParentExceptFor(
                        AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID, parentId, secutransferUserId.getId()).stream()
                .map(SecutransferUserId::from)
                .collect(Collectors.toSet());
    }

    /**
     * Page-based variant of findAllForDataroom. As with the folder page, paging counts rows, not
     * grouped results.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findPageForDataroom(DataroomId dataroomId, Pageable pageable) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllByForDataroomId(dataroomId.getId(), pageable));
    }

    /**
     * Pages across all datarooms for one user. Grouping then yields up to one element per dataroom
     * found on that page.
     */
    @Override
    public Set<AssignedAccessRolesForUserInDataroom> findPageForSecutransferUser(SecutransferUserId secutransferUserId, Pageable pageable) {
        return domainModelMapper.mapForDifferentUsersOrDatarooms(
                assignedAccessRoleEntityRepository.findAllByToSecutransferUserId(secutransferUserId.getId(), pageable));
    }

    /**
     * mapBatch loads closure descendants once per distinct folder among the results, not once per
     * row.
     */
    @Override
    public Set<AssignedAccessRole> findInSubtreeOf(FolderId folderId) {
        return domainModelMapper.mapBatch(assignedAccessRoleEntityRepository.findAllInSubtreeOfFolder(folderId.getId()));
    }

    /**
     * Deletes the row and then maps the entity object still held in memory, so the returned role
     * shows the state just before deletion. An unknown id throws IllegalArgumentException before
     * anything is deleted, and trigger then publishes nothing.
     */
    private AssignedAccessRole revokeAssignedAccessRole(AssignedAccessRoleRevoked assignedAccessRoleRevoked) {
        var entity = assignedAccessRoleEntityRepository.findByAssignedAccessRoleId(assignedAccessRoleRevoked.getAssignedAccessRoleId()).orElseThrow(
                () -> new IllegalArgumentException("Assigned Access role with id %s could not be revoked since it does not exist!"
                        .formatted(assignedAccessRoleRevoked.getAssignedAccessRoleId())));

        assignedAccessRoleEntityRepository.delete(entity);

        return domainModelMapper.map(entity);
    }

    /**
     * Loads the row being changed, then checks whether another row already holds the new role name
     * for the same dataroom, user, folder and group. Example: row A has role X and row B has role
     * Y for the same key, and A is changed to Y. The lookup finds B, so B is returned as it is and
     * A keeps role X. Otherwise the name and timestamp are updated and saved through saveEntity.
     */
    private AssignedAccessRole changeAssignedAccessRole(AssignedAccessRoleChanged assignedAccessRoleChanged) {
        var entity = assignedAccessRoleEntityRepository.findByAssignedAccessRoleId(assignedAccessRoleChanged.getAssignedAccessRoleId())
                .orElseThrow(() -> new IllegalArgumentException("Assigned Access role with id %s could not be changed since it does not exist!"
                        .formatted(assignedAccessRoleChanged.getAssignedAccessRoleId())));

        var existing = findExistingEntityByUniqueConstraint(
                entity.forDataroomId,
                entity.toSecutransferUserId,
                assignedAccessRoleChanged.getAccessRoleName(),
                entity.forFolderId,
                entity.derivedFromGroupId
        );

        // When the found row has the same id, the change keeps the row's current name. That case
        // falls through and still refreshes the timestamp.
        if (existing.isPresent() && !existing.get().assignedAccessRoleId.equals(entity.assignedAccessRoleId)) {
            return domainModelMapper.map(existing.get());
        }

        entity.setAccessRoleName(assignedAccessRoleChanged.getAccessRoleName());
        // assignedOn is overwritten with the change time, so after a change the role reports when
        // it was last changed, not when it was first assigned.
        entity.setAssignedOn(assignedAccessRoleChanged.getChangedOn().getTime());

        var savedEntity = saveEntity(entity);
        return domainModelMapper.map(savedEntity);
    }

    /**
     * Writes first, then publishes the bulk event once. Grants are grouped by GrantTarget, so each
     * distinct dataroom, folder, role and group combination costs one lookup query for all its
     * users instead of one per grant. Unlike trigger, nothing is returned and saved rows are not
     * mapped back.
     */
    @Override
    public void triggerBulk(BulkAccessRoleEvent bulkAccessRoleEvent) {
        bulkAccessRoleEvent.getAccessRolesAssigned().stream()
                .collect(Collectors.groupingBy(GrantTarget::of))
                .forEach(this::assignMissingGrants);

        domainEventPublisher.publish(bulkAccessRoleEvent);
    }

    /**
     * Saves one row per user who does not yet hold the target. Example: grants for u1, u2 and u2
     * again, where u1 already has the role. alreadyGranted is {u1}, so u1 is skipped. The first u2
     * is saved, and seenUserIds drops the second u2.
     */
    private void assignMissingGrants(GrantTarget target, List<AccessRoleAssigned> grants) {
        var alreadyGranted = findUserIdsAlreadyGranted(target,
                grants.stream()
                        .map(AccessRoleAssigned::getToSecutransferUserId)
                        .collect(Collectors.toSet()));

        var seenUserIds = new HashSet<UUID>();
        for (var assigned : grants) {
            var toSecutransferUserId = assigned.getToSecutransferUserId();
            // The alreadyGranted check runs first, so seenUserIds records only users that are
            // actually saved. add returning false is what drops repeats within the batch.
            if (!alreadyGranted.contains(toSecutransferUserId) && seenUserIds.add(toSecutransferUserId)) {
                saveEntity(newEntityFor(assigned));
            }
        }
    }

    /**
     * Dispatches on the runtime type because bulk events carry the general AccessRoleAssigned.
     * Folder grants must be cast to reach their folder id.
     */
    private static AssignedAccessRoleDatabaseEntity newEntityFor(AccessRoleAssigned grant) {
        var isForFolder = grant instanceof AccessRoleForFolderAssigned;
        return isForFolder
                ? newEntityForFolder((AccessRoleForFolderAssigned) grant)
                : newEntityForDataroom(grant);
    }

    /**
     * Picks the query by grant kind, mirroring the null or non-null group split in the
     * single-grant lookup. The group id is passed only when there is one.
     */
    private Set<UUID> findUserIdsAlreadyGranted(GrantTarget target, Set<UUID> userIds) {
        return target.isDerivedFromGroup()
                ? assignedAccessRoleEntityRepository.findToSecutransferUserIdsGrantedFromGroup(
                        target.dataroomId(), target.folderId(), target.accessRoleName(), target.derivedFromGroupId(), userIds)
                : assignedAccessRoleEntityRepository.findToSecutransferUserIdsGrantedDirectly(
                        target.dataroomId(), target.folderId(), target.accessRoleName(), userIds);
    }

    /**
     * Grouping key for bulk grants. As a record, its equals and hashCode cover all four
     * components, so grants that differ only in user fall into the same group. A null
     * derivedFromGroupId equals another null, which keeps direct grants together.
     */
    private record GrantTarget(UUID dataroomId, UUID folderId, AccessRoleName accessRoleName, UUID derivedFromGroupId) {

        boolean isDerivedFromGroup() {
            return derivedFromGroupId != null;
        }

        /**
         * Non-folder grants use DEFAULT_FOLDER_ID, so dataroom-wide grants of the same role and
         * group share a key.
         */
        static GrantTarget of(AccessRoleAssigned grant) {
            var isForFolder = grant instanceof AccessRoleForFolderAssigned;
            return new GrantTarget(
                    grant.getInDataroomId(),
                    isForFolder
                            ? ((AccessRoleForFolderAssigned) grant).getForFolderId()
                            : AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID,
                    grant.getAccessRoleName(),
                    derivedFromGroupIdOf(grant));
        }
    }

    /**
     * Applies the change to the database before publishing. If applying throws, the event is not
     * published. The returned role is the stored one, which for a repeated assignment or a
     * clashing change can be an existing row rather than what the event describes.
     */
    @Override
    public AssignedAccessRole trigger(AssignedAccessRoleEvent assignedAccessRoleEvent) {
        AssignedAccessRole role = applyEvent(assignedAccessRoleEvent);
        domainEventPublisher.publish(assignedAccessRoleEvent);
        return role;
    }

    /**
     * Vavr Match tries the cases in order and throws a MatchError for any event type not listed.
     * Three assignment types share the folder path. Revoke and change each use one handler for
     * both dataroom and folder variants, since those handlers look the row up by id alone.
     */
    private AssignedAccessRole applyEvent(AssignedAccessRoleEvent assignedAccessRoleEvent) {
        return Match(assignedAccessRoleEvent).of(
                Case($(instanceOf(ForDataroomAccessRoleAssigned.class)), this::assignAccessRoleForDataroom),
                Case($(instanceOf(AdditionalForFolderAccessRoleAssigned.class)), this::assignAccessRoleForFolder),
                Case($(instanceOf(AdditionalForFolderAccessRoleAssignedFromGroup.class)), this::assignAccessRoleForFolder),
                Case($(instanceOf(FolderAccessRoleAssigned.class)), this::assignAccessRoleForFolder),
                Case($(instanceOf(ForFolderAssignedAccessRoleRevoked.class)), this::revokeAssignedAccessRole),
                Case($(instanceOf(ForDataroomAssignedAccessRoleRevoked.class)), this::revokeAssignedAccessRole),
                Case($(instanceOf(ForDataroomAssignedAccessRoleChanged.class)), this::changeAssignedAccessRole),
                Case($(instanceOf(ForFolderAssignedAccessRoleChanged.class)), this::changeAssignedAccessRole)
        );
    }

    /**
     * Uses the single-row mapper, which queries licensed actions and, for a folder grant,
     * descendants just for this one row.
     */
    @Override
    public Optional<AssignedAccessRole> findBy(AssignedAccessRoleId assignedAccessRoleId) {
        return assignedAccessRoleEntityRepository.findByAssignedAccessRoleId(assignedAccessRoleId.getId())
                .map(domainModelMapper::map);
    }

    /**
     * A folder parent uses its folder id and a dataroom parent uses DEFAULT_FOLDER_ID, so only
     * rows stored exactly at that parent are returned, not those of its sub-folders. The set from
     * mapBatch is copied into an unmodifiable list with no defined order.
     */
    @Override
    public List<AssignedAccessRole> findAllDerivedFromGroup(SecutransferUserGroupId groupId, ParentId forParent) {
        var dataroomId = forParent.getInDataroomId().getId();
        var folderId = forParent.isFolder()
                ? forParent.getFolder().getId()
                : AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID;
        return List.copyOf(domainModelMapper.mapBatch(
                assignedAccessRoleEntityRepository.findAllByDerivedFromGroupIdAndForDataroomIdAndForFolderId(
                        groupId.getId(), dataroomId, folderId)));
    }

    /**
     * Renames every matching row in a single query and returns the number of affected rows.
     * Nothing is published and nothing is mapped here. The parent is resolved to a folder id or
     * DEFAULT_FOLDER_ID exactly as in findAllDerivedFromGroup.
     */
    @Override
    public int updateAllDerivedFromGroup(SecutransferUserGroupId groupId, ParentId forParent,
            AccessRoleName newAccessRoleName) {
        var dataroomId = forParent.getInDataroomId().getId();
        var folderId = forParent.isFolder()
                ? forParent.getFolder().getId()
                : AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID;
        return assignedAccessRoleEntityRepository.updateAccessRoleNameByDerivedFromGroupIdAndForDataroomIdAndForFolderId(
                newAccessRoleName, groupId.getId(), dataroomId, folderId);
    }

    /**
     * All group-derived rows for the user across every dataroom and folder, copied into an
     * unmodifiable list from mapBatch's set.
     */
    @Override
    public List<AssignedAccessRole> findAllDerivedFromGroupForUser(SecutransferUserGroupId groupId,
            SecutransferUserId userId) {
        return List.copyOf(domainModelMapper.mapBatch(
                assignedAccessRoleEntityRepository.findAllByDerivedFromGroupIdAndToSecutransferUserId(
                        groupId.getId(), userId.getId())));
    }

    /**
     * Unwraps the ids for the query and wraps the answer back. Input datarooms where the user has
     * no group-derived access are simply absent from the result.
     */
    @Override
    public Set<DataroomId> findDataroomsWithGroupDerivedAccessForUser(Set<DataroomId> dataroomIds,
            SecutransferUserId userId) {
        Set<UUID> dataroomIdValues = dataroomIds.stream()
                .map(DataroomId::getId)
                .collect(Collectors.toSet());
        Collection<UUID> dataroomIdsWithGroupDerivedAccess = assignedAccessRoleEntityRepository
                .findDataroomIdsWithGroupDerivedAccessForUser(userId.getId(), dataroomIdValues);
        return dataroomIdsWithGroupDerivedAccess.stream()
                .map(DataroomId::from)
                .collect(Collectors.toSet());
    }

    /**
     * The Lombok constructor is package-private, so code in this package can build the mapper
     * directly with its three collaborators.
     */
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    static class DomainModelMapper {

        /**
         * Filled with the role id and the domain error code when a ForFolder or ForDataroom role
         * cannot be built from a stored row.
         */
        private static final String COULD_NOT_CONSTRUCT_ROLE = "Could not construct assigned access role with id %s, reason: %s";
        private final AvailableAccessRoles availableAccessRoles;
        private final FolderClosureRepository folderClosureRepository;
        private final LicensedActions licensedActions;


        /**
         * Maps one entity on its own. It asks licensedActions for this user's actions and, for a
         * folder grant, queries the closure repository for descendants, so each call costs up to
         * two lookups. The batch methods below share those lookups instead. An unknown role name
         * or a domain construction failure ends in IllegalStateException.
         */
        AssignedAccessRole map(AssignedAccessRoleDatabaseEntity entity) {
            var time = UniformPreciseTime.from(entity.assignedOn);
            var roleId = AssignedAccessRoleId.from(entity.assignedAccessRoleId);
            var assignedBy = SecutransferUserId.from(entity.assignedBySecutransferUserId);
            var dataroomId = DataroomId.from(entity.forDataroomId);
            var role = availableAccessRoles.get(entity.accessRoleName)
                    .orElseThrow(() -> new IllegalStateException("Could not find available access role with name %s!"
                            .formatted(entity.accessRoleName.name())));
            var toUserId = SecutransferUserId.from(entity.toSecutransferUserId);
            var groupId = mapDerivedFromGroupId(entity);
            var user = licensedActions.findLicensedActionsForUser(toUserId);

            // Any folder id other than DEFAULT_FOLDER_ID makes this a folder grant. forFolderId
            // must be non-null for this equals call.
            var isForFolder = !entity.forFolderId.equals(AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID);

            return isForFolder
                    ? (AssignedAccessRole) ForFolderAssignedAccessRole.from(time, roleId, assignedBy, FolderId.from(entity.forFolderId),
                            dataroomId, role, user, toUserId, toFolderIds(folderClosureRepository.getAllDescendants(entity.forFolderId)), groupId)
                    .getOrElseThrow(e -> new IllegalStateException(COULD_NOT_CONSTRUCT_ROLE
                            .formatted(roleId.getId(), e.getReason().getErrorCode())))
                    : (AssignedAccessRole) ForDataroomAssignedAccessRole.from(time, roleId, assignedBy, dataroomId, role, user, toUserId, groupId)
                    .getOrElseThrow(e -> new IllegalStateException(COULD_NOT_CONSTRUCT_ROLE
                            .formatted(roleId.getId(), e.getReason().getErrorCode())));
        }

        /**
         * Null for a direct grant, matching the raw null column.
         */
        private static SecutransferUserGroupId mapDerivedFromGroupId(AssignedAccessRoleDatabaseEntity entity) {
            return entity.derivedFromGroupId != null ? SecutransferUserGroupId.from(entity.derivedFromGroupId) : null;
        }

        /**
         * Collects the distinct users and folders of all rows, fetches licensed actions and
         * descendants for them once, then maps each row from those maps. Empty input returns a new
         * mutable set without touching any collaborator.
         */
        Set<AssignedAccessRole> mapBatch(Collection<AssignedAccessRoleDatabaseEntity> entities) {
            if (entities.isEmpty()) return new HashSet<>();

            var licensedActionsByUser = findLicensedActionsForUsersOf(entities);
            var descendants = loadDescendantsForFoldersOf(entities);

            return entities.stream()
                    .map(e -> mapWithProvidedClosure(e, descendants,
                            licensedActionsByUser.get(SecutransferUserId.from(e.toSecutransferUserId))))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
        }

        /**
         * Groups rows by (user id, dataroom id) and maps each group to one
         * AssignedAccessRolesForUserInDataroom. Example: rows (u1, d1, dataroom role), (u1, d1,
         * folder role) and (u1, d2, dataroom role) form two groups: d1 with two roles and d2 with
         * one. Licensed actions and descendants are fetched once for all rows before the loop.
         */
        Set<AssignedAccessRolesForUserInDataroom> mapForDifferentUsersOrDatarooms(Collection<AssignedAccessRoleDatabaseEntity> assignedAccessRoleDatabaseEntities) {
            if (assignedAccessRoleDatabaseEntities.isEmpty()) return new HashSet<>();

            var entitiesByUserAndDataroom = new HashMap<Tuple2<UUID, UUID>, Set<AssignedAccessRoleDatabaseEntity>>();
            assignedAccessRoleDatabaseEntities.forEach(entity -> {
                var key = Tuple.of(entity.toSecutransferUserId, entity.forDataroomId);
                // getOrDefault creates a fresh set for a new key, and the put that follows stores
                // it. For a known key the put just writes back the same set.
                var group = entitiesByUserAndDataroom.getOrDefault(key, new HashSet<>());
                group.add(entity);
                entitiesByUserAndDataroom.put(key, group);
            });

            var licensedActionsByUser = findLicensedActionsForUsersOf(assignedAccessRoleDatabaseEntities);
            var descendants = loadDescendantsForFoldersOf(assignedAccessRoleDatabaseEntities);

            var result = new HashSet<AssignedAccessRolesForUserInDataroom>();
            for (var entry : entitiesByUserAndDataroom.entrySet()) {
                var accessRoles = mapForSameUserAndSameDataroom(
                        entry.getValue(), descendants,
                        licensedActionsByUser.get(SecutransferUserId.from(entry.getKey()._1)));
                if (accessRoles != null) result.add(accessRoles);
            }
            return result;
        }

        /**
         * Assumes every row belongs to the first row's user and fetches licensed actions only for
         * that user. It throws on empty input, which is why the callers above check isEmpty before
         * calling it.
         */
        AssignedAccessRolesForUserInDataroom mapForSameUserAndSameDataroom(Collection<AssignedAccessRoleDatabaseEntity> assignedAccessRoleDatabaseEntities) {
            if (assignedAccessRoleDatabaseEntities.isEmpty()) {
                throw new IllegalArgumentException("Cannot map empty collection in mapForSameUserAndSameDataroom");
            }
            var id = SecutransferUserId.from(assignedAccessRoleDatabaseEntities.iterator().next().toSecutransferUserId);
            var user = licensedActions.findLicensedActionsForUsers(Set.of(id)).get(id);
            return mapForSameUserAndSameDataroom(assignedAccessRoleDatabaseEntities,
                    loadDescendantsForFoldersOf(assignedAccessRoleDatabaseEntities), user);
        }

        /**
         * Wraps the validation failure from AssignedAccessRolesForUserInDataroom.from in an
         * IllegalArgumentException carrying the reason, the argument name and each related error
         * code. The reduce starts from an empty string and puts a separator before every code, so
         * codes c1 and c2 become ", c1, c2".
         */
        private AssignedAccessRolesForUserInDataroom mapForSameUserAndSameDataroom(
                Collection<AssignedAccessRoleDatabaseEntity> assignedAccessRoleDatabaseEntities,
                Map<UUID, Set<FolderId>> descendantsCache,
                LicensedActionsForUser licensedActionsForUser) {

            return AssignedAccessRolesForUserInDataroom.from(
                            assignedAccessRoleDatabaseEntities.stream()
                                    .map(e -> mapWithProvidedClosure(e, descendantsCache, licensedActionsForUser))
                                    .filter(Objects::nonNull)
                                    .collect(Collectors.toSet()))
                    .getOrElseThrow(e -> new IllegalArgumentException("Could not map assigned access role for user in dataroom, reason %s, argument: %s, errors: %s"
                            .formatted(e.getReason().getErrorCode(),
                                    e.getArgumentRelatedValidationErrors().getArgumentName().getNameCode(),
                                    e.getArgumentRelatedValidationErrors().getRelatedValidationErrors().stream()
                                            .map(ValidationError::getErrorCode)
                                            .map(ValidationErrorCode::getErrorCode)
                                            .reduce("", (joined, code) -> joined.concat(", ").concat(code)))));
        }

        /**
         * Builds the per-user map from the distinct user ids of the rows through
         * LazyLicensedActionsForUser, passing it the licensedActions collaborator.
         */
        private Map<SecutransferUserId, LicensedActionsForUser> findLicensedActionsForUsersOf(
                Collection<AssignedAccessRoleDatabaseEntity> entities) {
            return LazyLicensedActionsForUser.forUsers(
                    entities.stream()
                            .map(e -> SecutransferUserId.from(e.toSecutransferUserId))
                            .collect(Collectors.toSet()),
                    licensedActions);
        }

        /**
         * Runs one closure query per distinct folder id and skips dataroom rows, so a batch of
         * dataroom grants alone runs no query. Keys are raw folder UUIDs, the same form
         * mapWithProvidedClosure uses for lookup.
         */
        private Map<UUID, Set<FolderId>> loadDescendantsForFoldersOf(
                Collection<AssignedAccessRoleDatabaseEntity> entities) {
            var map = new HashMap<UUID, Set<FolderId>>();
            entities.stream()
                    .map(e -> e.forFolderId)
                    .filter(id -> !AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID.equals(id))
                    .distinct()
                    .forEach(id -> map.put(id, toFolderIds(folderClosureRepository.getAllDescendants(id))));
            return map;
        }

        /**
         * Returns an unmodifiable set, so roles built from it cannot change the shared descendant
         * sets.
         */
        private static Set<FolderId> toFolderIds(Set<UUID> folderIds) {
            return folderIds.stream().map(FolderId::from).collect(Collectors.toUnmodifiableSet());
        }

        /**
         * Builds a role the same way as map, but takes licensed actions and descendants from the
         * caller instead of querying. A folder missing from the cache gets an empty descendant
         * set. The callers here build the cache from the same rows, so every folder present
         * already has an entry.
         */
        private AssignedAccessRole mapWithProvidedClosure(
                AssignedAccessRoleDatabaseEntity entity,
                Map<UUID, Set<FolderId>> descendantsCache,
                LicensedActionsForUser licensedActionsForUser) {

            var time = UniformPreciseTime.from(entity.assignedOn);
            var assignedBy = SecutransferUserId.from(entity.assignedBySecutransferUserId);
            var roleId = AssignedAccessRoleId.from(entity.assignedAccessRoleId);
            var dataroomId = DataroomId.from(entity.forDataroomId);
            var role = availableAccessRoles.get(entity.accessRoleName)
                    .orElseThrow(() -> new IllegalStateException("Could not find available access role with name %s!"
                            .formatted(entity.accessRoleName.name())));
            var toUserId = SecutransferUserId.from(entity.toSecutransferUserId);
            var groupId = mapDerivedFromGroupId(entity);
            var isForFolder = !entity.forFolderId.equals(AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID);

            return isForFolder
                    ? (AssignedAccessRole) ForFolderAssignedAccessRole.from(time, roleId, assignedBy, FolderId.from(entity.forFolderId),
                            dataroomId, role, licensedActionsForUser, toUserId, descendantsCache.getOrDefault(entity.forFolderId, Set.of()), groupId)
                    .getOrElseThrow(e -> new IllegalStateException(COULD_NOT_CONSTRUCT_ROLE
                            .formatted(roleId.getId(), e.getReason().getErrorCode())))
                    : (AssignedAccessRole) ForDataroomAssignedAccessRole.from(time, roleId, assignedBy, dataroomId, role, licensedActionsForUser, toUserId, groupId)
                    .getOrElseThrow(e -> new IllegalStateException(COULD_NOT_CONSTRUCT_ROLE
                            .formatted(roleId.getId(), e.getReason().getErrorCode())));
        }
    }

}
