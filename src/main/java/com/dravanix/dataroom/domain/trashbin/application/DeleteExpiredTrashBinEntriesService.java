/*
 * Removes all expired trash bin entries page by page through PageTraversal. It always requests
 * page zero, because each pass deletes the entries it found. It stops at an empty page or at the
 * first error, which is returned.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.trashbin.model.TrashBinError;
import com.dravanix.domain.commons.infrastructure.PageTraversal;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Sort;

@AllArgsConstructor
public class DeleteExpiredTrashBinEntriesService {

    private final int pageSize;
    private final PageTraversal pageTraversal;
    private final DeleteExpiredTrashBinEntries deleteExpiredTrashBinEntries;

    public Optional<TrashBinError> deleteExpiredTrashBinEntries() {
        return pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
                pageSize,
                Sort.unsorted(),
                deleteExpiredTrashBinEntries::delete);
    }
}
