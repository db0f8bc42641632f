/*
 * Adapter between the folder domain ports (Folders, Ancestors) and persistence. Reads go to
 * FolderEntityRepository and come back as Folder through DomainModelMapper, while hierarchy
 * questions (ancestors, descendants, depth) go to FolderClosureRepositoryService. Every change
 * enters through trigger, which hands the event to AuditedTrigger together with a persisting
 * function and an audit-event factory, so the write and its audit record are produced together.
 * FolderWrites performs the actual row changes. Hard deletion takes a separate path because its
 * result cannot be read back from the database.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.audit.AuditedTrigger;
import com.dravanix.dataroom.domain.commons.model.ContentNameLikePattern;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.RawParentId;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderCreated;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.dataroom.domain.folder.model.FolderEvent;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.FolderMoved;
import com.dravanix.dataroom.domain.folder.model.FolderRenamed;
import com.dravanix.dataroom.domain.folder.model.FolderRestored;
import com.dravanix.dataroom.domain.folder.model.FolderSoftDeleted;
import com.dravanix.dataroom.domain.folder.model.FolderState;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.API;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Log4j2
public class FolderDatabaseRepository implements Folders, Ancestors {

    private final FolderEntityRepository folderEntityRepository;
    private final AuditedTrigger auditedTrigger;
    private final DomainModelMapper domainModelMapper;
    private final FolderClosureRepositoryService folderClosureRepositoryService;
    private final FolderWrites folderWrites;

    @Override
    public Optional<Folder> findBy(FolderId folderId) {
        // Empty Optional when no row has that folder id; a stored name that fails validation makes
        // the mapper throw instead.
        return folderEntityRepository.findByFolderId(folderId.getId()).map(domainModelMapper::map);
    }

    @Override
    public List<Folder> findByIdList(List<FolderId> folderIds) {
        // Results are ordered by ascending surrogate id, not by the order of folderIds. Ids with
        // no row are simply missing, and duplicate ids in the input do not yield duplicate
        // folders.
        return folderEntityRepository
                .findAllByFolderIdInOrderByIdAsc(folderIds.stream().map(FolderId::getId).toList())
                .stream().map(domainModelMapper::map).toList();
    }

    @Override
    public List<Folder> findPageByParent(DataroomId dataroomId, Pageable pageable) {
        // The dataroom's UUID is passed as the parent id, so this lists the folders whose stored
        // parent id equals the dataroom id.
        return findPageByParent(dataroomId.getId(), pageable);
    }

    @Override
    public List<Folder> findPageByParent(UUID parentId, Pageable pageable) {
        return folderEntityRepository.findAllByParentId(parentId, pageable).stream()
                .map(domainModelMapper::map).toList();
    }

    @Override
    public List<Folder> findPageByParent(FolderId folderId, Pageable pageable) {
        return findPageByParent(folderId.getId(), pageable);
    }

    @Override
    public List<Folder> findPageByParent(ParentId parentId, Pageable pageable) {
        return findPageByParent(RawParentId.from(parentId).getId(), pageable);
    }

    @Override
    public List<Folder> findByParentIdAndName(ParentId parentId, FileSystemCompatibleName folderName) {
        // Returns a list, so several folders with the same name under one parent all come back; an
        // empty list means no folder there has that name.
        return folderEntityRepository.findByParentIdAndName(RawParentId.from(parentId).getId(), folderName.getName())
                .stream().map(domainModelMapper::map).toList();
    }

    @Override
    public List<String> findNamesStartingWithInPlace(ParentId parentId, String namePrefix) {
        // The prefix goes through ContentNameLikePattern.escapeLiteral before it reaches the
        // query, rather than being handed to it unchanged.
        return folderEntityRepository.findNamesStartingWithInPlace(RawParentId.from(parentId).getId(),
                ContentNameLikePattern.escapeLiteral(namePrefix));
    }

    @Override
    public List<Folder> findPageByParentAndStatus(ParentId parentId, FolderState status, Pageable page) {
        return folderEntityRepository.findByParentIdAndStatus(
                        RawParentId.from(parentId).getId(), status, page
                ).stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public List<Folder> findPageOfDeletedSubfolders(
            @NonNull UUID parentId,
            @NonNull DeletionId deletionId,
            Pageable pageable) {
        // Only subfolders in state DELETED that carry this exact deletion id match, so folders
        // removed by another deletion under the same parent are left out. The Lombok @NonNull
        // checks throw NullPointerException before any query runs.
        return folderEntityRepository
                .findByParentIdAndStatusAndDeletionId(parentId, FolderState.DELETED, deletionId.getId(), pageable)
                .stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public Set<UUID> getAllAncestors(FolderId folderId) {
        // Ancestor UUIDs come from the closure service. The owning dataroom's UUID is then added
        // when the folder row exists, so the set mixes folder and dataroom ids. ancestors::add
        // requires the service to return a mutable set.
        var ancestors = folderClosureRepositoryService.getAllAncestors(folderId);
        folderEntityRepository.findDataroomIdByFolderId(folderId.getId()).ifPresent(ancestors::add);
        return ancestors;
    }

    @Override
    public Set<UUID> getAllDescendants(UUID folderId) {
        return folderClosureRepositoryService.getAllDescendants(folderId);
    }

    @Override
    public List<String> getAllAncestorNames(FolderId folderId) {
        return folderClosureRepositoryService.getAllAncestorNames(folderId);
    }

    @Override
    public List<UUID> getAllAncestorsDesc(FolderId folderId) {
        return folderClosureRepositoryService.getAllAncestorsDesc(folderId);
    }

    @Override
    public Set<FolderId> filterDescendantsOf(FolderId ancestor, Set<FolderId> candidates) {
        // An empty candidate set returns at once without a query. Otherwise ids are unwrapped to
        // UUIDs and the survivors are wrapped back; for example, ancestor A with candidates {B,
        // C}, where only C lies below A, yields {C}.
        if (candidates.isEmpty()) {
            return Set.of();
        }
        var candidateIds = candidates.stream().map(FolderId::getId).collect(Collectors.toSet());
        return folderClosureRepositoryService.filterDescendantsOf(ancestor, candidateIds)
                .stream().map(FolderId::from).collect(Collectors.toSet());
    }

    @Override
    public Set<FolderId> filterDescendantsOfAny(Set<FolderId> ancestors, Set<FolderId> candidates) {
        // Empty without a query if either set is empty; otherwise a candidate is kept when it lies
        // below at least one of the ancestors.
        if (ancestors.isEmpty() || candidates.isEmpty()) {
            return Set.of();
        }
        var ancestorIds = ancestors.stream().map(FolderId::getId).collect(Collectors.toSet());
        var candidateIds = candidates.stream().map(FolderId::getId).collect(Collectors.toSet());
        return folderClosureRepositoryService.filterDescendantsOfAny(ancestorIds, candidateIds)
                .stream().map(FolderId::from).collect(Collectors.toSet());
    }

    @Override
    public Integer getMaxDepthOfNestedFolder(FolderId parentFolderId) {
        return folderClosureRepositoryService.getMaxDepthOfNestedFolder(parentFolderId);
    }

    @Override
    public List<Folder> getFoldersWithChildrenUserHasAccessToInParent(ParentId parentId,
            SecutransferUserId secutransferUserId) {
        return folderEntityRepository.getFoldersWithChildrenUserHasAccessToInParent(
                        RawParentId.from(parentId).getId(), secutransferUserId.getId()).stream()
                .map(domainModelMapper::map)
                .toList();

    }

    @Override
    public Set<UUID> filterParentIdsWithFolders(Set<UUID> parentIds) {
        return folderEntityRepository.filterParentIdsWithFolders(parentIds);
    }

    @Override
    public Map<UUID, Long> countDirectChildFoldersByParentIds(Set<UUID> parentIds) {
        // Collectors.toMap throws IllegalStateException if the query yields the same parent twice.
        // A parent absent from the query result gets no key at all, not a zero count.
        return folderEntityRepository.countDirectChildFoldersByParentIds(parentIds).stream()
                .collect(Collectors.toMap(
                        FolderEntityRepository.ParentFolderCount::getParentId,
                        FolderEntityRepository.ParentFolderCount::getCount
                ));
    }

    @Override
    public boolean exists(FolderId folderId) {
        return folderEntityRepository.existsByFolderId(folderId.getId());
    }

    @Override
    public boolean existsWithDeletionId(DeletionId deletionId) {
        return folderEntityRepository.existsByDeletionId(deletionId.getId());
    }

    @Override
    public Optional<DataroomId> findDataroomOfFolder(FolderId folderId) {
        return folderEntityRepository.findDataroomIdByFolderId(folderId.getId()).map(DataroomId::from);
    }

    @Override
    public Folder trigger(FolderEvent folderEvent) {
        // Hard deletion: triggerIfChanged is given folderWrites::delete and the audit factory and
        // returns false when nothing changed. That case is only logged as an already-deleted
        // folder and is not treated as an error.
        if (folderEvent instanceof FolderDeleted deleted) {
            if (!auditedTrigger.triggerIfChanged(
                    deleted, folderWrites::delete,
                    deletedEvent -> FolderAuditEvents.of(deletedEvent, domainModelMapper.map(deletedEvent)))
            ) {
                log.info("Folder with id {} was already hard deleted, skipping cascade", deleted.getFolderId());
            }
            // The result is built from the event itself because no row is left after a hard
            // delete, and it is the same whether or not this call removed the folder.
            return domainModelMapper.map(deleted);
        }
        return auditedTrigger.trigger(folderEvent, this::persist, FolderAuditEvents::of);
    }

    private Folder persist(FolderEvent folderEvent) {
        // vavr Match throws MatchError for an event type with no case. FolderDeleted has none, so
        // trigger must keep catching it first, and each new FolderEvent subtype needs a case here.
        return API.Match(folderEvent).<Folder>of(
                Case($(instanceOf(FolderCreated.class)), folderWrites::create),
                Case($(instanceOf(FolderSoftDeleted.class)), folderWrites::softDelete),
                Case($(instanceOf(FolderRestored.class)), folderWrites::restore),
                Case($(instanceOf(FolderRenamed.class)), folderWrites::rename),
                Case($(instanceOf(FolderMoved.class)), folderWrites::move)
        );
    }

    // region Domain:Model -to- Database:Entity mapper
    static class DomainModelMapper {

        /**
         * Rebuilds the domain Folder from the columns; the dataroom id feeds both the ParentId and
         * the Folder's own dataroom field. A stored name that FileSystemCompatibleName rejects
         * throws IllegalArgumentException listing the errors, which aborts whatever read is
         * mapping it.
         */
        Folder map(FolderDatabaseEntity folderEntity) {
            UniformPreciseTime createdAt = UniformPreciseTime.from(folderEntity.getCreatedAt());
            FolderId folderId = FolderId.from(folderEntity.getFolderId());
            ParentId parentId = ParentId.from(
                    DataroomId.from(folderEntity.getDataroomId()),
                    folderEntity.getParentId()
            );
            FileSystemCompatibleName name = FileSystemCompatibleName.from(folderEntity.getName())
                    .getOrElseThrow(errors -> new IllegalArgumentException(
                            "Could not map name to dataroom domain model, reason(s): %s".formatted(errors.toString())));
            SecutransferUserId createdBySecutransferUserId = SecutransferUserId.from(folderEntity.getCreatedBySecutransferUserId());
            UniformPreciseTime lastModified = UniformPreciseTime.from(folderEntity.getLastModified());
            DataroomId dataroomId = DataroomId.from(folderEntity.getDataroomId());
            FolderState status = folderEntity.getStatus();
            DeletionId deletionId = DeletionId.from(folderEntity.getDeletionId());

            return Folder.from(folderId, createdAt, parentId, dataroomId, name,
                    createdBySecutransferUserId, lastModified, status, deletionId);
        }

        /**
         * Used for hard deletion, where no row is left to read: the event's time becomes
         * lastModified, the state is forced to DELETED and the deletion id is DeletionId.none().
         */
        Folder map(FolderDeleted folderDeleted) {
            return Folder.from(
                    FolderId.from(folderDeleted.getFolderId()),
                    folderDeleted.getCreatedAt(),
                    folderDeleted.getParentId(),
                    DataroomId.from(folderDeleted.getDataroomId()),
                    folderDeleted.getFolderName(),
                    SecutransferUserId.from(folderDeleted.getCreatedBySecutransferUser()),
                    folderDeleted.getWhen(),
                    FolderState.DELETED,
                    DeletionId.none()
            );
        }
    }
    // endregion

}
