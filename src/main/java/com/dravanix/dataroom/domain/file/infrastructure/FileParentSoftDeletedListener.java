/*
 * Soft deletes, page by page, the files left orphaned when their parent is soft deleted,
 * asynchronously after the parent's event. The cascade trigger from the event is advanced one
 * step, and the page traversal then calls the service with each pageable until a page is empty or
 * an error comes back. A failure is only logged, never rethrown.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import static com.dravanix.domain.commons.model.OptionalError.getFailure;
import static com.dravanix.domain.commons.model.OptionalError.hasFailed;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.commons.model.ParentSoftDeleted;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionByCascadeTrigger;
import com.dravanix.dataroom.domain.file.model.SoftDeleteFiles;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.domain.commons.infrastructure.PageTraversal;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Sort;

@Log4j2
@RequiredArgsConstructor
public class FileParentSoftDeletedListener {

    private final int pageSize;
    private final Sort pageSort;
    private final SoftDeleteFiles softDeleteFiles;
    private final PageTraversal pageTraversal;

    @DataroomAsync
    @EventListener
    public void softDeleteOrphanedFiles(ParentSoftDeleted parentSoftDeleted) {
        // Derived once, outside the lambda, so every page is soft deleted with the same next
        // trigger instead of re-deriving it per page.
        DeletionByCascadeTrigger nextTrigger = parentSoftDeleted.getTrigger()
                .nextTrigger();

        Optional<FileDomainError> result = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
                pageSize, pageSort,
                pageable -> softDeleteFiles.softDeleteFilesIfOrphaned(parentSoftDeleted.getParentDto(),
                        nextTrigger,
                        pageable)
        );

        // Because the listener runs asynchronously and swallows the error, this debug entry is the
        // only trace of a partly finished cascade.
        if (hasFailed(result)) {
            log.debug("Failed to soft delete files that could have possibly been orphaned through soft deleting its parent {}, reason: {}",
                    parentSoftDeleted.getParentDto().uuid(),
                    getFailure(result).getReason().getErrorCode());
        }
    }
}
