/*
 * Keeps one trash bin entry per deleted entity and runs the restore and permanent-delete flows
 * over the shared TrashBinEntries store. Creating an entry is idempotent per deletion id and
 * replaces an older entry only while that entry is being restored. Restoring validates the entry,
 * marks it restoring in the store, then publishes the restore event. Permanent deletion removes
 * the entry, publishes TrashBinEntryDeleted and, for folders, also removes the entries nested in
 * that folder. Nested entries must be looked up before the folder entry is removed.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.IsRestoreFinished;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.trashbin.model.CreateTrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntries;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntryDeleted;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinError;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.DeletedBy;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import io.vavr.control.Either;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Log4j2
public class TrashBinService implements DeleteTrashBinEntry {

    private final CreateTrashBinEntry createTrashBinEntry;
    private final TrashBinEntries trashBinEntries;
    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final CanEntryBeRestored canEntryBeRestored;
    private final DomainEventPublisher domainEventPublisher;
    private final IsRestoreFinished isRestoreFinished;
    private final FolderAncestry folderAncestry;

    public void createEntry(final DeletionId deletionId,
                            final UniformPreciseTime deletedAt,
                            final DeletedBy deletedBy,
                            final DeletedEntity deletedEntity) {
        // Replaying a deletion id that is already stored does nothing.
        if (trashBinEntries.exists(deletionId)) {
            return;
        }
        // Only one entry per deleted entity is kept. A second deletion of the same entity goes on
        // only if the existing entry is in the restoring state.
        final var existingEntry = trashBinEntries.findByDeletedEntityId(deletedEntity.deletedEntityId());
        if (existingEntry.isPresent()) {
            // An entry still sitting in the trash bin wins: the new deletion id is dropped and
            // only a warning is logged.
            if (!existingEntry.get().isRestoring()) {
                log.warn(
                        "Trash bin entry for deleted entity with UUID {} already exists, skipping creation.",
                        deletedEntity.deletedEntityId().id());
                return;
            }
            final var staleDeletionId = existingEntry.get().getDeletionId();
            // The finished check only affects logging. The stale restoring entry is removed
            // whether or not its restore has completed.
            if (!isRestoreFinished.isRestoreFinished(staleDeletionId)) {
                log.warn("TRASH_BIN_REDELETE_DURING_UNFINISHED_RESTORE staleDeletionId={} newDeletionId={}",
                        staleDeletionId.getId(), deletionId.getId());
            }
            // The stale entry is removed first, so the entity ends up with exactly one entry,
            // under the new deletion id.
            trashBinEntries.deleteByDeletionId(staleDeletionId);
        }
        final var trashBinEntry = createTrashBinEntry.create(deletionId, deletedAt, deletedBy, deletedEntity);
        trashBinEntries.add(trashBinEntry);
    }

    public Either<TrashBinError, TrashBinEntry> restoreEntry(final DeletionId deletionId) {
        final var trashBinEntryOpt = trashBinEntries.findByDeletionId(deletionId);
        if (trashBinEntryOpt.isEmpty()) {
            return Result.fail(TrashBinError.NOT_FOUND);
        }

        final var trashBinEntry = trashBinEntryOpt.get();

        // An empty Optional means the entry may be restored. A present value is the reason it may
        // not.
        final var canBeRestored = canEntryBeRestored.validateEntryCanBeRestored(trashBinEntry);
        if (canBeRestored.isPresent()) {
            return Result.fail(canBeRestored.get());
        }

        // update returns empty when the entry vanished in between, for example through a
        // concurrent delete; that case is reported as NOT_FOUND.
        final var markedRestoring = trashBinEntries.update(trashBinEntry.markRestoring());
        if (markedRestoring.isEmpty()) {
            log.warn("Trash bin entry for deletion id {} was deleted before the restore could be marked",
                    deletionId.getId());
            return Result.fail(TrashBinError.NOT_FOUND);
        }
        final var restoringEntry = markedRestoring.get();

        // The restore event carries the currently authenticated user as its actor.
        final var restoreRequested = restoringEntry.restore(UserActor.from(findCurrentlyAuthenticatedService
                .findCurrentlyAuthenticatedOrThrowException()));
        // The event is published only after the restoring mark is stored. From then on,
        // deleteEntryIfInTrashBin rejects the entry with RESTORE_ALREADY_IN_PROGRESS.
        domainEventPublisher.publish(restoreRequested);
        return Result.success(restoringEntry);
    }

    public Either<TrashBinError, TrashBinEntry> deleteEntryIfInTrashBin(final DeletionId deletionId) {
        final var trashBinEntryOpt = trashBinEntries.findByDeletionId(deletionId);
        if (trashBinEntryOpt.isEmpty()) {
            return Result.fail(TrashBinError.NOT_FOUND);
        }

        // Entries that are no longer in the trash bin (e.g. being restored) cannot be deleted.
        final var trashBinEntry = trashBinEntryOpt.get();
        if (!trashBinEntry.isInTrashBin()) {
            return Result.fail(TrashBinError.RESTORE_ALREADY_IN_PROGRESS);
        }

        // Nested entries are looked up before the folder entry itself is deleted.
        final var descendants = trashBinEntry.getDeletedEntity().isFolder()
                ? findEntriesNestedIn(trashBinEntry)
                : List.<TrashBinEntry>of();

        final var deleteResult = deleteEntry(deletionId);

        // Nested entries are removed only when the folder entry itself was removed. Only the
        // folder's result is returned to the caller.
        if (deleteResult.isRight() && !descendants.isEmpty()) {
            log.info("Deleting {} trash bin entries nested in folder with id {}",
                    descendants.size(), trashBinEntry.getDeletedEntity().deletedEntityId().id());
            // Nested entries go through deleteOrphanedEntry, which publishes no event. A NOT_FOUND
            // result for a single nested entry is ignored.
            descendants.forEach(this::deleteOrphanedEntry);
        }
        return deleteResult;
    }

    /**
     * Candidates are the other entries of the same dataroom that are still in the trash bin.
     * FolderAncestry decides which of them lie beneath the folder.
     */
    private List<TrashBinEntry> findEntriesNestedIn(final TrashBinEntry folderEntry) {
        final var dataroomId = folderEntry.getDeletedEntity().getDataroom();
        // An entity without a dataroom has no candidates, so no nested entries are deleted.
        if (dataroomId.isEmpty()) {
            return List.of();
        }
        final var inTrashBin = trashBinEntries.findAllInDataroom(dataroomId.get()).stream()
                .filter(sibling -> !sibling.getDeletionId().equals(folderEntry.getDeletionId()))
                .filter(TrashBinEntry::isInTrashBin)
                .toList();
        if (inTrashBin.isEmpty()) {
            return List.of();
        }
        // The folder's deleted entity id is reused as the FolderId that the ancestry check works
        // from.
        final var folderId = FolderId.from(folderEntry.getDeletedEntity().deletedEntityId().id());
        return folderAncestry.nestedIn(inTrashBin, folderId);
    }

    @Override
    public Either<TrashBinError, TrashBinEntry> deleteEntry(final DeletionId deletionId) {
        final var deletedEntry = trashBinEntries.deleteByDeletionId(deletionId);
        if (deletedEntry.isEmpty()) {
            return Result.fail(TrashBinError.NOT_FOUND);
        }
        final var entry = deletedEntry.get();
        // The event fires only when a stored entry was actually removed. A missing id returns
        // NOT_FOUND with no event.
        domainEventPublisher.publish(TrashBinEntryDeleted.now(entry.getDeletionId(), entry.getDeletedEntity()));
        return Result.success(entry);
    }

    /**
     * Does the same removal as deleteEntry but publishes no TrashBinEntryDeleted event.
     */
    public Either<TrashBinError, TrashBinEntry> deleteOrphanedEntry(final TrashBinEntry entry) {
        final var deletedEntry = trashBinEntries.deleteByDeletionId(entry.getDeletionId());
        if (deletedEntry.isEmpty()) {
            return Result.fail(TrashBinError.NOT_FOUND);
        }
        return Result.success(deletedEntry.get());
    }

    /**
     * Unlike listAll, this returns entries in any state, including those being restored.
     */
    public List<TrashBinEntry> listAllInDataroom(final DataroomId dataroomId) {
        return trashBinEntries.findAllInDataroom(dataroomId);
    }

    public List<TrashBinEntry> listAll() {
        return trashBinEntries.findAll().stream()
                .filter(TrashBinEntry::isInTrashBin)
                .toList();
    }
}
