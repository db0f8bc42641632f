/*
 * Cascades a soft delete downwards: when a parent is soft-deleted, the folders inside it are
 * soft-deleted page by page through SoftDeleteFoldersService. The event's trigger is advanced with
 * nextTrigger() before being passed on, so folders deleted here carry a trigger derived from the
 * parent's. Failures end the traversal and are only logged.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.commons.model.ParentSoftDeleted;
import com.dravanix.dataroom.domain.folder.model.SoftDeleteFoldersService;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.OptionalError;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Sort;

@RequiredArgsConstructor
@Log4j2
public class ParentSoftDeletedListener {
    private final int pageSize;
    private final Sort pageSort;
    private final SoftDeleteFoldersService softDeleteFoldersService;
    private final PageTraversal pageTraversal;

    @DataroomAsync
    @EventListener
    public void softDeleteFoldersFromParent(ParentSoftDeleted parentSoftDeleted) {
        // The same parent dto and derived trigger are reused for every page; only the Pageable
        // changes between calls.
        Optional<FolderDomainError> failure = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
                pageSize, pageSort,
                (pageable) -> softDeleteFoldersService.softDeleteFoldersInParent(parentSoftDeleted.getParentDto(),
                        parentSoftDeleted.getTrigger().nextTrigger(), pageable));
        if (OptionalError.hasFailed(failure)) {
            FolderDomainError error = OptionalError.getFailure(failure);
            // Logged at debug rather than error, unlike the hard-delete and restore listeners, so
            // a failed cascade here does not appear at error level.
            log.debug("Did not soft deleted folders that could have possibly been orphaned through deleting its parent with id {}, reason: {}",
                    parentSoftDeleted.getParentDto().uuid(),
                    error.getReason().getErrorCode());
        }
    }
}
