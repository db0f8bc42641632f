/*
 * Restores soft-deleted files, either one file by id or a page of files removed under a parent in
 * the same deletion. The single-file path logs and returns silently on every failure, and picks a
 * non-colliding name before firing the restore event. The batch path builds one restore event per
 * deleted file in the page and triggers each through Files.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.RenameDataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Log4j2
public class RestoreFile {

    Files files;
    RenameDataroomContent renameDataroomContent;

    public void restoreFileAtParent(FileId restoreFileId, UniformPreciseTime restoredAt,
                                    RestoreTrigger restoredTrigger, ParentId parentId) {
        final Optional<File> maybeFile = files.findById(restoreFileId);
        if (maybeFile.isEmpty()) {
            log.error("File with id {} not found", restoreFileId);
            return;
        }
        final File file = maybeFile.get();
        // Only a DeletedFile can be restored; any other state is logged and ignored.
        if (!(file instanceof DeletedFile)) {
            log.error("File with id {} is not soft deleted", restoreFileId);
            return;
        }

        // If the name is already taken under the target parent, a new name is chosen; the
        // Left side is used only for logging.
        final Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> maybeNewFileName = renameDataroomContent
                .findNewNameIfContentAlreadyExists(parentId, file.getName());

        if (maybeNewFileName.isLeft()) {
            log.error("File with id {} could not be restored, since rename failed with {}", restoreFileId, maybeNewFileName.getLeft());
            return;
        }

        files.trigger(FileRestored.now(restoreFileId, restoredAt, maybeNewFileName.get(), restoredTrigger, parentId));
        log.info("Restored file with id {} by user {} at {}", restoreFileId,
                restoredTrigger.getTriggeredBy().userId().getId(), restoredAt);
    }

    /**
     * Handles one page per call, matched by parent and by the trigger's deletion id; a null parent
     * or trigger throws NullPointerException through Lombok. Names are kept unchanged, and each
     * event takes its own current time. All events are built before any is triggered, and the
     * result lists the triggered states in page order.
     */
    public Either<FilesError, List<File>> restoreFilesInParent(@NonNull UUID parentId,
                                                               @NonNull RestoreTrigger restoredTrigger,
                                                               Pageable pageable) {
        final List<FileRestored> events = files
                .findPageOfDeletedFilesForParent(parentId, restoredTrigger.getDeletionId(), pageable)
                .stream()
                .map(file -> FileRestored.now(file.id(), UniformPreciseTime.now(), file.getName(), restoredTrigger, file.getParentId()))
                .toList();

        return Result.success(
                events
                        .stream()
                        .map(files::trigger)
                        .toList()
        );
    }
}
