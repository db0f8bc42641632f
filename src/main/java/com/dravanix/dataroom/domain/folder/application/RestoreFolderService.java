/*
 * Restores folders, either a single one by id or all folders under a parent, page by page. A
 * single restore pairs the original id path with the original name path. It then asks
 * DataroomContentPathCreator for the parent to restore into, recreating the path if needed, and
 * calls RestoreFolder. Failures in a single restore are only logged, so callers never learn of
 * them. The bulk restore passes the configured page size and sort to PageTraversal and returns any
 * error it reports.
 */
package com.dravanix.dataroom.domain.folder.application;

import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.dataroomcontent.application.DataroomContentPathCreator;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathSegments;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.RestoreFolder;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.infrastructure.PageTraversal;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Sort;

@AllArgsConstructor
@Log4j2
public class RestoreFolderService {

    /**
     * Page size and sort used for every page of the bulk restore.
     */
    private final int pageSize;
    private final Sort pageSort;
    private final RestoreFolder restoreFolder;
    private final DataroomContentPathCreator dataroomContentPathCreator;
    private final PageTraversal pageTraversal;

    public void restore(final FolderId folderId,
                        final DataroomContentPath originalUuidPath,
                        final DataroomContentPath originalNamePath, RestoreTrigger restoreTrigger) {

        // Both paths are combined first, so an invalid pair stops the restore before any path
        // recreation is attempted.
        var originalPathsEither = DataroomContentPathSegments.of(originalUuidPath, originalNamePath);
        if (hasFailed(originalPathsEither)) {
            log.error(
                    "Could not restore folder {}. Original paths are invalid. Error: {}",
                    folderId,
                    originalPathsEither.getLeft().getReason().getErrorCode()
            );
            // Returns with nothing to the caller; the log line is the only record of the failure.
            return;
        }
        var originalPaths = originalPathsEither.get();

        // The returned id is the parent the folder is placed back under, which is passed on to
        // RestoreFolder.
        var parentIdToRestoreFileInEither = dataroomContentPathCreator.recreatePathIfNeededAndGetParentIdToRestoreFileIn(
                originalPaths);
        if (hasFailed(parentIdToRestoreFileInEither)) {
            log.error(
                    "Could not restore folder {}. Recreating path failed with error: {}",
                    folderId,
                    parentIdToRestoreFileInEither.getLeft().getReason().getErrorCode()
            );
            // As above, the failure reaches only the log, and RestoreFolder is never called.
            return;
        }
        var parentIdToRestoreFileIn = parentIdToRestoreFileInEither.get();

        restoreFolder.restore(folderId, parentIdToRestoreFileIn, originalNamePath, restoreTrigger);
    }

    public Optional<FolderError> restoreFoldersInParent(final UUID parentId,
                                                        final DataroomContentPath parentPath,
                                                        @NonNull final RestoreTrigger trigger) {
        // PageTraversal invokes the lambda with each Pageable. The Optional it returns is empty
        // unless a page produced an error.
        return pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
                pageSize,
                pageSort,
                pageable -> restoreFolder.restoreFoldersInParent(parentId, parentPath, trigger, pageable)
        );
    }
}
