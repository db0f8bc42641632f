/*
 * Stores pending access-role invitations in a database table and turns the stored rows back into
 * domain objects. Read methods call a query on the entity repository and pass each row through the
 * shared DomainModelMapper. Writes go only through trigger or triggerBulk. These pick a handler
 * from the event's runtime type, and the handler saves, changes or deletes one row before the
 * event is published. A row whose folder id is null belongs to the data room root, and every
 * group-based query and update keeps that rule.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.pendingassignedaccessrole;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.BulkPendingAssignedAccessRoleEvent;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleEvent;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleId;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleInvitationAccepted;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleInvited;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleInvitedFromGroup;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleReinvited;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleRevoked;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

@Service
@RequiredArgsConstructor
public class PendingAssignedAssignedAccessRoleDatabaseRepository implements PendingAssignedAccessRoles {

    private final PendingAssignedAccessRoleEntityRepository pendingAssignedAccessRoleEntityRepository;
    private final DomainEventPublisher domainEventPublisher;


    /**
     * Built inline rather than injected, so the Lombok constructor takes only the two final fields
     * above. The mapper has no fields, so one shared instance serves every call.
     */
    private final DomainModelMapper domainModelMapper = new DomainModelMapper();

    /**
     * Acceptance and revocation both use this path. A missing id throws IllegalArgumentException
     * before anything is removed. The returned domain object is mapped from the entity that was
     * just loaded, so callers get the role as it was before deletion.
     */
    private PendingAssignedAccessRole deletePendingAssignedAccessRole(PendingAssignedAccessRoleId pendingAssignedAccessRoleId) {
        var entity = this.pendingAssignedAccessRoleEntityRepository
                .findByPendingAssignedAccessRoleId(pendingAssignedAccessRoleId.getId())
                .orElseThrow(() -> new IllegalArgumentException(String.format("Tried to accept pending assigned access role with id %s but it does not exist!", pendingAssignedAccessRoleId.getId())));
        this.pendingAssignedAccessRoleEntityRepository.delete(entity);
        return this.domainModelMapper.map(entity);

    }

    @Override
    public Stream<PendingAssignedAccessRole> findAllForDataroom(DataroomId dataroomId) {
        // Returns every pending role in the data room, both root-level and folder-scoped ones, as
        // a lazy stream over the already fetched list.
        return this.pendingAssignedAccessRoleEntityRepository.findAllByForDataroomId(dataroomId.getId())
                .stream()
                .map(this.domainModelMapper::map);
    }

    @Override
    public List<PendingAssignedAccessRole> findAllForEmail(SecutransferUserEmail forEmail) {
        return this.pendingAssignedAccessRoleEntityRepository.findAllByToEmail(forEmail.getEmail())
                .stream()
                .map(this.domainModelMapper::map)
                .toList();
    }

    @Override
    public List<PendingAssignedAccessRole> findAllForEmail(Collection<SecutransferUserEmail> forEmailList) {
        // All addresses go to the repository in one query as plain strings, not one query per
        // email.
        return this.pendingAssignedAccessRoleEntityRepository.findAllByToEmailIn(forEmailList.stream()
                        .map(SecutransferUserEmail::getEmail).toList())
                .stream()
                .map(this.domainModelMapper::map)
                .toList();
    }

    @Override
    public Set<PendingAssignedAccessRole> findForEmailForDataroom(SecutransferUserEmail forEmail, DataroomId dataroomId) {
        // Collecting into a Set drops results that the domain object's equals treats as
        // duplicates.
        return this.pendingAssignedAccessRoleEntityRepository
                .findAllByToEmailAndForDataroomId(forEmail.getEmail(), dataroomId.getId())
                .stream()
                .map(this.domainModelMapper::map)
                .collect(Collectors.toSet());
    }

    @Override
    public Stream<PendingAssignedAccessRole> findForFile(File file) {
        // Only the file's containing data room is used. The result therefore holds pending roles
        // for every folder in that room, not just the folders above the file.
        return this.pendingAssignedAccessRoleEntityRepository.findAllByForDataroomId(file.getFileInformation().getContainingDataroom().getId())
                .stream()
                .map(this.domainModelMapper::map);
    }

    @Override
    public Stream<PendingAssignedAccessRole> findForFolder(Folder folder) {
        // Pageable.unpaged returns every row for exactly this folder id. Roles on parent folders
        // or the data room root are not included.
        return this.pendingAssignedAccessRoleEntityRepository.findAllByForFolderId(folder.getId().getId(), Pageable.unpaged())
                .stream()
                .map(this.domainModelMapper::map);
    }

    @Override
    public Stream<PendingAssignedAccessRole> findForFolder(FolderId folderId, Pageable pageable) {
        // Same query as above, limited to the page the caller asks for.
        return this.pendingAssignedAccessRoleEntityRepository.findAllByForFolderId(folderId.getId(), pageable).stream().map(this.domainModelMapper::map);
    }

    @Override
    public Stream<PendingAssignedAccessRole> findForDataRoomOnly(DataroomId dataroomId) {
        // The IsNull condition on the folder id keeps only invitations granted at the data room
        // root.
        return this.pendingAssignedAccessRoleEntityRepository.findAllByForDataroomIdAndForFolderIdIsNull(dataroomId.getId(), Pageable.unpaged())
                .stream()
                .map(this.domainModelMapper::map);
    }

    @Override
    public List<PendingAssignedAccessRole> findPageForDataroom(DataroomId dataroomId, Pageable pageable) {
        // Unlike findPageForDataroomAndNotForFolder, this page also includes folder-scoped roles.
        return this.pendingAssignedAccessRoleEntityRepository.findAllByForDataroomId(dataroomId.getId(), pageable)
                .stream()
                .map(this.domainModelMapper::map)
                .toList();
    }

    @Override
    public Stream<PendingAssignedAccessRole> findPageForDataroomAndNotForFolder(DataroomId dataroomId, Pageable pageable) {
        return this.pendingAssignedAccessRoleEntityRepository.findAllByForDataroomIdAndForFolderIdIsNull(dataroomId.getId(), pageable)
                .stream()
                .map(this.domainModelMapper::map);
    }

    @Override
    public Stream<PendingAssignedAccessRole> findForFolderAndParents(Folder folder) {
        // The repository query walks the folder's parents. This method only passes the folder id
        // and its data room id.
        return this.pendingAssignedAccessRoleEntityRepository.findAllForFolderAndParents(folder.getId().getId(), folder.getDataroomId().getId()).stream().map(this.domainModelMapper::map);
    }

    @Override
    public Stream<PendingAssignedAccessRole> findForFileParents(File file) {
        // A file sits either in a folder or directly under the data room root. For a folder, the
        // result covers that folder and its parents. For the root, only root-level roles apply, so
        // the lookup goes to findForDataRoomOnly.
        if (file.getFileInformation().getParentId().isFolder()) {
            return this.pendingAssignedAccessRoleEntityRepository.findAllForFolderAndParents(
                    file.getFileInformation().getParentId().getFolder().getId(),
                    file.getFileInformation().getContainingDataroom().getId()
            ).stream().map(this.domainModelMapper::map);
        } else {
            return this.findForDataRoomOnly(file.getFileInformation().getContainingDataroom());
        }
    }

    /**
     * Builds a new row from an invitation event. An absent folder id becomes a null folder,
     * meaning root scope. An empty group Optional becomes a null group id. The entity returned by
     * save is mapped, not the one built here.
     */
    private PendingAssignedAccessRole invitePendingAssignedAccessRole(PendingAssignedAccessRoleInvited pendingAssignedAccessRoleInvited) {
        FolderId folderId = null;
        // FolderId.from is called only when an id is present, so a root-level invitation stores a
        // null folder. The mapper later reads that null as data room scope.
        if (pendingAssignedAccessRoleInvited.getForFolderId() != null) {
            folderId = FolderId.from(pendingAssignedAccessRoleInvited.getForFolderId());
        }

        var entity = new PendingAssignedAccessRoleDatabaseEntity(
                pendingAssignedAccessRoleInvited.getAssignedOn(), PendingAssignedAccessRoleId.from(pendingAssignedAccessRoleInvited.getPendingAssignedAccessRoleId()),
                SecutransferUserId.from(pendingAssignedAccessRoleInvited.getAssignedBySecutransferUserId()),
                DataroomId.from(pendingAssignedAccessRoleInvited.getForDataroomId()),
                folderId,
                pendingAssignedAccessRoleInvited.getAccessRoleName(),
                pendingAssignedAccessRoleInvited.getToEmail(), pendingAssignedAccessRoleInvited.getDerivedFromGroupId().orElse(null)
        );
        var savedEntity = this.pendingAssignedAccessRoleEntityRepository.save(entity);
        return this.domainModelMapper.map(savedEntity);
    }

    /**
     * Builds the row exactly as invitePendingAssignedAccessRole does, from the group variant of
     * the invitation event. Any group id the event carries is stored, so the mapper returns a
     * group-linked role.
     */
    private PendingAssignedAccessRole invitePendingAssignedAccessRoleFromGroup(PendingAssignedAccessRoleInvitedFromGroup event) {
        FolderId folderId = null;
        if (event.getForFolderId() != null) {
            folderId = FolderId.from(event.getForFolderId());
        }

        var entity = new PendingAssignedAccessRoleDatabaseEntity(
                event.getAssignedOn(), PendingAssignedAccessRoleId.from(event.getPendingAssignedAccessRoleId()),
                SecutransferUserId.from(event.getAssignedBySecutransferUserId()),
                DataroomId.from(event.getForDataroomId()),
                folderId,
                event.getAccessRoleName(),
                event.getToEmail(), event.getDerivedFromGroupId().orElse(null)
        );
        var savedEntity = this.pendingAssignedAccessRoleEntityRepository.save(entity);
        return this.domainModelMapper.map(savedEntity);
    }

    /**
     * Accepting only deletes the pending row and returns its last state. Nothing else is written
     * here.
     */
    private PendingAssignedAccessRole pendingAssignedAccessRoleAccepted(PendingAssignedAccessRoleInvitationAccepted pendingAssignedAccessRoleInvitationAccepted) {
        return this.deletePendingAssignedAccessRole(pendingAssignedAccessRoleInvitationAccepted.pendingAssignedAccessRoleId());
    }

    /**
     * Reinviting changes only the role name. The original assignedOn time, inviter, scope and
     * email stay as stored. An unknown id throws IllegalArgumentException and nothing is saved.
     */
    private PendingAssignedAccessRole reinvitePendingAssignedAccessRole(PendingAssignedAccessRoleReinvited pendingAssignedAccessRoleReinvited) {
        var entity = this.pendingAssignedAccessRoleEntityRepository
                .findByPendingAssignedAccessRoleId(pendingAssignedAccessRoleReinvited.getPendingAssignedAccessRoleId())
                .orElseThrow(() -> new IllegalArgumentException(String.format("Tried to reinvite pending assigned access role with id %s but it does not exist!", pendingAssignedAccessRoleReinvited.getPendingAssignedAccessRoleId())));

        // The entity field is written directly, and the next save persists the change.
        entity.accessRoleName = pendingAssignedAccessRoleReinvited.getAccessRoleName();
        var savedEntity = this.pendingAssignedAccessRoleEntityRepository.save(entity);
        return this.domainModelMapper.map(savedEntity);
    }

    /**
     * Revocation goes through the same deletion as acceptance, so it fails the same way when the
     * id is unknown.
     */
    private PendingAssignedAccessRole revokePendingAssignedAccessRole(PendingAssignedAccessRoleRevoked pendingAssignedAccessRoleRevoked) {
        return this.deletePendingAssignedAccessRole(pendingAssignedAccessRoleRevoked.pendingAssignedAccessRoleId());
    }

    @Override
    @Transactional
    public PendingAssignedAccessRole trigger(PendingAssignedAccessRoleEvent pendingAssignedAccessRoleEvent) {
        var role = applyEvent(pendingAssignedAccessRoleEvent);
        this.domainEventPublisher.publish(pendingAssignedAccessRoleEvent);

        return role;
    }

    /**
     * Vavr Match tries the cases in order and runs the first whose instanceOf check passes. An
     * event of any other subtype matches no case and makes Match throw a MatchError.
     */
    private PendingAssignedAccessRole applyEvent(PendingAssignedAccessRoleEvent pendingAssignedAccessRoleEvent) {
        return Match(pendingAssignedAccessRoleEvent)
                .of(
                        Case($(instanceOf(PendingAssignedAccessRoleInvited.class)), this::invitePendingAssignedAccessRole),
                        Case($(instanceOf(PendingAssignedAccessRoleInvitedFromGroup.class)), this::invitePendingAssignedAccessRoleFromGroup),
                        Case($(instanceOf(PendingAssignedAccessRoleReinvited.class)), this::reinvitePendingAssignedAccessRole),
                        Case($(instanceOf(PendingAssignedAccessRoleInvitationAccepted.class)), this::pendingAssignedAccessRoleAccepted),
                        Case($(instanceOf(PendingAssignedAccessRoleRevoked.class)), this::revokePendingAssignedAccessRole)
                );
    }

    @Override
    @Transactional
    public Set<PendingAssignedAccessRole> triggerBulk(BulkPendingAssignedAccessRoleEvent pendingAssignedAccessRoleEvents) {
        var roles = pendingAssignedAccessRoleEvents.getPendingAssignedAccessRoleEvents()
                .stream()
                .map(this::applyEvent)
                .collect(Collectors.toSet());
        this.domainEventPublisher.publish(pendingAssignedAccessRoleEvents);
        return roles;
    }

    @Override
    public List<PendingAssignedAccessRole> findAllDerivedFromGroup(SecutransferUserGroupId groupId, ParentId forParent) {
        var dataroomUuid = forParent.getInDataroomId().getId();
        var accessRoles = forParent.isFolder() ?
                this.pendingAssignedAccessRoleEntityRepository.findAllByDerivedFromGroupIdAndForDataroomIdAndForFolderId(groupId.getId(), dataroomUuid, forParent.getFolder().getId()) :
                this.pendingAssignedAccessRoleEntityRepository.findAllByDerivedFromGroupIdAndForDataroomIdAndForFolderIdIsNull(groupId.getId(), dataroomUuid);
        return accessRoles.stream().map(this.domainModelMapper::map).toList();
    }

    @Override
    public int updateAllDerivedFromGroup(SecutransferUserGroupId groupId, ParentId forParent, AccessRoleName newAccessRoleName) {
        var dataroomUuid = forParent.getInDataroomId().getId();
        if(forParent.isFolder()) {
            return this.pendingAssignedAccessRoleEntityRepository.updateAccessRoleNameByDerivedFromGroupIdAndForDataroomIdAndForFolderId(
                    newAccessRoleName, groupId.getId(), dataroomUuid, forParent.getFolder().getId()
            );
        } else {
            return this.pendingAssignedAccessRoleEntityRepository.updateAccessRoleNameByDerivedFromGroupIdAndForDataroomIdAndForFolderIdIsNull(
                    newAccessRoleName, groupId.getId(), dataroomUuid
            );
        }
    }

    @Override
    public List<PendingAssignedAccessRole> findAllDerivedFromGroupForUser(SecutransferUserGroupId groupId, SecutransferUserEmail email) {
        // Matches on group and email only, so rows from every data room and folder are returned.
        return this.pendingAssignedAccessRoleEntityRepository.findAllByDerivedFromGroupIdAndToEmail(groupId.getId(), email.getEmail())
                .stream().map(this.domainModelMapper::map).toList();
    }


    /**
     * Turns raw column values into value objects. A null derivedFromGroupId produces a role made
     * by forParent. A non-null one produces a role made by forParentAndGroup, carrying that group
     * id. The stored email is always wrapped as a successful Result, and no failure case is
     * produced here.
     */
    static class DomainModelMapper {
        PendingAssignedAccessRole map(PendingAssignedAccessRoleDatabaseEntity entity) {
            var time = UniformPreciseTime.from(entity.assignedOn);
            var roleId = PendingAssignedAccessRoleId.from(entity.pendingAssignedAccessRoleId);
            var assignedById = SecutransferUserId.from(entity.assignedBySecutransferUserId);
            var dataroomId = DataroomId.from(entity.forDataroomId);
            var email = SecutransferUserEmail.from(entity.toEmail);
            // Example: a row with forFolderId null gives ParentId.from(dataroomId), which is root
            // scope. A row with a folder value gives ParentId.from(dataroomId,
            // FolderId.from(value)).
            ParentId parentId = entity.forFolderId == null ? ParentId.from(dataroomId) : ParentId.from(dataroomId, FolderId.from(entity.forFolderId));
            if(entity.derivedFromGroupId == null) {
                return PendingAssignedAccessRole.forParent(time, roleId, assignedById, parentId, entity.accessRoleName, Result.getSuccess(email));
            } else {
                return PendingAssignedAccessRole.forParentAndGroup(time, roleId, assignedById, parentId, entity.accessRoleName, Result.getSuccess(email),
                        SecutransferUserGroupId.from(entity.derivedFromGroupId));
            }
        }
    }
}
