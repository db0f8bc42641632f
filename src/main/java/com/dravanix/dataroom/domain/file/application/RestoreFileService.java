/*
 * Restores files either one at a time into their original location or all at once under a parent.
 * A single restore builds path segments from the original uuid and name paths. It then lets
 * DataroomContentPathCreator recreate missing folders and return the parent id, and restores the
 * file there. Failures in those steps are only logged. A bulk restore hands page-wise processing
 * to PageTraversal using the configured page size and sort.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.dataroomcontent.application.DataroomContentPathCreator;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathSegments;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.dataroom.domain.file.model.RestoreFile;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Sort;

@Log4j2
@AllArgsConstructor
public class RestoreFileService {

    private final RestoreFile restoreFile;
    private final DataroomContentPathCreator dataroomContentPathCreator;
    /**
     * pageSize and pageSort define each page requested during restoreFilesInParent.
     */
    private final int pageSize;
    private final Sort pageSort;
    private final PageTraversal pageTraversal;

    public void restore(
            FileId restoreFileId,
            UniformPreciseTime restoredAt,
            @NonNull RestoreTrigger restoredTrigger,
            DataroomContentPath originalUuidPath,
            DataroomContentPath originalNamePath
    ) {
        var segmentsResult = DataroomContentPathSegments.of(originalUuidPath, originalNamePath);
        // Invalid original paths end the restore silently apart from the log entry; the caller
        // gets no signal and the file stays unrestored.
        if (Result.hasFailed(segmentsResult)) {
            log.error("Could not restore file {}. Original paths are invalid", restoreFileId);
            return;
        }

        var restoreFileInParentIdResult = dataroomContentPathCreator.recreatePathIfNeededAndGetParentIdToRestoreFileIn(segmentsResult.get());
        if (Result.hasFailed(restoreFileInParentIdResult)) {
            log.error(
                    "Could not restore file {}. Recreating path failed with error: {}",
                    restoreFileId, restoreFileInParentIdResult.swap().get()
            );
            return;
        }

        var parentId = restoreFileInParentIdResult.get();
        // The file is placed under the parent returned by the path creator, which may be a freshly
        // recreated folder.
        restoreFile.restoreFileAtParent(restoreFileId, restoredAt, restoredTrigger, parentId);
    }

    public Optional<FilesError> restoreFilesInParent(@NonNull UUID parentId, @NonNull RestoreTrigger restoredTrigger) {
        // Page zero is requested every time, so the loop ends only when an operation finds nothing
        // more or returns an error; files in the parent are restored with
        // restoredTrigger.nextTrigger() rather than the given trigger.
        return pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
                pageSize,
                pageSort,
                pageable -> restoreFile.restoreFilesInParent(parentId, restoredTrigger.nextTrigger(), pageable)
        );
    }
}
