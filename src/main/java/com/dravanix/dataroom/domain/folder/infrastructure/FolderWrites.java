/*
 * Applies folder domain events to the database, keeping each folder row and its closure-table
 * entries in step within one transaction per event. Create and restore write the row and then add
 * closure entries under the parent; soft delete and hard delete remove the folder's closure
 * entries; move rewrites the row and rebuilds closure for the moved subtree. A lookup by folderId
 * that finds nothing throws IllegalStateException, which rolls the transaction back. Every method
 * except delete returns the domain Folder mapped from the written entity.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.RawParentId;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderCreated;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.FolderMoved;
import com.dravanix.dataroom.domain.folder.model.FolderRenamed;
import com.dravanix.dataroom.domain.folder.model.FolderRestored;
import com.dravanix.dataroom.domain.folder.model.FolderSoftDeleted;
import com.dravanix.dataroom.domain.folder.model.FolderState;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.transaction.annotation.Transactional;

/**
 * The constructor is package-private, so only code in this package can build an instance.
 */
@Log4j2
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
class FolderWrites {
    private final FolderEntityRepository folderEntityRepository;
    private final FolderClosureRepositoryService folderClosureRepositoryService;
    private final FolderDatabaseRepository.DomainModelMapper domainModelMapper;

    @Transactional
    public Folder create(FolderCreated folderCreated) {
        // createdAt is passed in two positions of the constructor, and DeletionId.none() is given
        // as the deletion id of a fresh folder.
        FolderDatabaseEntity entity = new FolderDatabaseEntity(FolderId.from(folderCreated.getFolderId()),
                folderCreated.getCreatedAt(), folderCreated.getParentId(),
                DataroomId.from(folderCreated.getDataroomId()), folderCreated.getFolderName(),
                SecutransferUserId.from(folderCreated.getCreatedBySecutransferUser()), folderCreated.getCreatedAt(),
                DeletionId.none(), folderCreated.getFolderState());
        FolderDatabaseEntity savedEntity = folderEntityRepository.save(entity);
        // Closure entries are added after the save; a failure there is logged and rethrown, which
        // rolls back the saved row.
        createClosureForFolder(folderCreated.getFolderId(), folderCreated.getParentId());
        return domainModelMapper.map(savedEntity);
    }

    @Transactional
    public Folder softDelete(FolderSoftDeleted folderSoftDeleted) {
        FolderDatabaseEntity entity = folderEntityRepository.findByFolderId(folderSoftDeleted.getFolderId())
                .orElseThrow(() -> new IllegalStateException(
                        "Could not soft delete folder with id %s since it is not existing!"
                                .formatted(folderSoftDeleted.getFolderId())));
        // Status and deletion id together mark the folder as trashed by this deletion;
        // findByParentIdAndStatusAndDeletionId selects on both.
        entity.setStatus(FolderState.DELETED);
        entity.setDeletionId(folderSoftDeleted.getDeletionId().getId());
        // Removing the closure rows takes the folder out of ancestor walks such as
        // getFoldersWithChildrenUserHasAccessToInParent while it is in the trash.
        folderClosureRepositoryService.deleteClosureForFolder(FolderId.from(folderSoftDeleted.getFolderId()));
        // The entity was loaded in this transaction and is managed, so its changes would be
        // flushed by dirty checking even without this save.
        folderEntityRepository.save(entity);
        return domainModelMapper.map(entity);
    }

    @Transactional
    public boolean delete(FolderDeleted folderDeleted) {
        // The count is 0 when no row matched, and closure cleanup still runs in that case; the
        // method returns true only when at least one row was removed.
        int deleteByFolderId = folderEntityRepository.deleteByFolderId(folderDeleted.getFolderId());
        folderClosureRepositoryService.deleteClosureForFolder(folderDeleted.folderId());
        return deleteByFolderId > 0;
    }

    @Transactional
    public Folder rename(FolderRenamed folderRenamed) {
        FolderDatabaseEntity entity = folderEntityRepository.findByFolderId(folderRenamed.getFolderId())
                .orElseThrow(() -> new IllegalStateException(
                        "Could not delete folder with id %s since it is not existing!"
                                .formatted(folderRenamed.getFolderId())));
        // Only the name and last-modified time change; parent, status and closure entries stay as
        // they are.
        entity.setName(folderRenamed.getFolderName().getName());
        entity.setLastModified(folderRenamed.getModifiedAt().getTime());
        folderEntityRepository.save(entity);
        return domainModelMapper.map(entity);
    }

    @Transactional
    public Folder move(FolderMoved folderMoved) {
        FolderDatabaseEntity entity = folderEntityRepository.findByFolderId(folderMoved.getFolderId())
                .orElseThrow(() -> new IllegalStateException(
                        "Could not move folder with id %s since it is not existing!"
                                .formatted(folderMoved.getFolderId())));
        // Parent, name and dataroom are all taken from the event, since a move may also change the
        // name and the dataroom.
        entity.setParentId(folderMoved.getNewParentId().getRawParentId().getId());
        entity.setName(folderMoved.getFolderName().getName());
        entity.setDataroomId(folderMoved.getDataroomId());
        entity.setLastModified(folderMoved.getWhen().getTime());
        folderEntityRepository.save(entity);
        // The closure is rebuilt after the row is saved, so the ancestor entries of the folder and
        // its descendants lead through the new parent instead of the old one.
        folderClosureRepositoryService.deleteAndRecreateClosureForMovedSubtree(folderMoved.folderId(), folderMoved.getNewParentId());
        return domainModelMapper.map(entity);
    }

    @Transactional
    public Folder restore(FolderRestored folderRestored) {
        FolderDatabaseEntity entity = folderEntityRepository.findByFolderId(folderRestored.getFolderId())
                .orElseThrow(() -> new IllegalStateException(
                        "Could not restore folder with id %s since it is not existing!"
                                .formatted(folderRestored.getFolderId())));
        // Reverses softDelete: status back to AVAILABLE and deletion id cleared, with name and
        // parent taken from the event because the folder may come back under another name or
        // parent.
        entity.setStatus(FolderState.AVAILABLE);
        entity.setDeletionId(null);
        entity.setName(folderRestored.getRestoredWithFolderName().getName());
        entity.setParentId(RawParentId.from(folderRestored.getRestoredInParentId()).getId());
        folderEntityRepository.save(entity);
        Folder folder = domainModelMapper.map(entity);
        // Closure entries were removed at soft delete, so they are rebuilt here from the mapped
        // folder's typed ParentId; only this folder's entries are created, while its subfolders
        // are restored separately by RestoreFoldersInParentHandler, which also listens for
        // FolderRestored.
        createClosureForFolder(folderRestored.getFolderId(), folder.getParentId());
        return folder;
    }

    /**
     * Any exception from closure creation is logged at error level and rethrown as an
     * IllegalStateException, so the transaction of create or restore is rolled back.
     */
    private void createClosureForFolder(UUID folderId, ParentId parentId) {
        try {
            folderClosureRepositoryService.createClosureForFolder(FolderId.from(folderId), parentId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(
                    "Could not create closure for folder with id %s!".formatted(folderId), e);
        }
    }
}
