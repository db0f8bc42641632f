/*
 * Removes child folders left behind when a dataroom or a folder is hard-deleted, reacting to
 * DataroomDeleted and FolderDeleted events. Both handlers hand PageTraversal the configured page
 * size and sort plus a callback that runs DeleteFoldersIfOrphaned for one Pageable of the deleted
 * parent. A failure ends the traversal and is only logged, so the code that published the event
 * never sees it.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.DeleteFoldersIfOrphaned;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.OptionalError;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Sort;

@Log4j2
@RequiredArgsConstructor
public class FolderParentDeletedListener {
    /**
     * Page size and sort arrive through the constructor and are shared by both handlers.
     */
    private final int pageSize;
    private final Sort pageSort;
    private final DeleteFoldersIfOrphaned deleteFoldersIfOrphaned;
    private final PageTraversal pageTraversal;

    @DataroomAsync
    @EventListener
    public void deleteFoldersIfOrphaned(DataroomDeleted dataroomDeleted) {
        // The event's raw UUID is wrapped as a DataroomId inside the callback, so it is rebuilt
        // for every page the traversal requests.
        Optional<FolderDomainError> failure = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
                pageSize, pageSort, (pageable) -> deleteFoldersIfOrphaned
                        .deleteFoldersIfOrphaned(DataroomId.from(dataroomDeleted.getDataroomId()), pageable));
        // Only the error code of the reason is logged; the handler then returns normally.
        if (OptionalError.hasFailed(failure)) {
            FolderDomainError error = OptionalError.getFailure(failure);
            log.error("Error while deleting child folders of dataroom with id {}, reason: {}",
                    dataroomDeleted.getDataroomId(), error.getReason().getErrorCode());
        }
    }

    @DataroomAsync
    @EventListener
    public void deleteFoldersIfOrphaned(FolderDeleted folderDeleted) {
        // Same traversal as for datarooms, with the id typed as a FolderId so the deleted folder
        // is treated as the parent.
        Optional<FolderDomainError> failure = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
                pageSize, pageSort, (pageable) -> deleteFoldersIfOrphaned
                        .deleteFoldersIfOrphaned(FolderId.from(folderDeleted.getFolderId()), pageable));
        if (OptionalError.hasFailed(failure)) {
            FolderDomainError error = OptionalError.getFailure(failure);
            log.error("Error while deleting child folders of folder with id {}, reason: {}",
                    folderDeleted.getFolderId(), error.getReason().getErrorCode());
        }
    }
}
