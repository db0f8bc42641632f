/*
 * Removes file versions older than a configured expiration period. It hands the criteria's
 * deletion method to a page traversal, using a page size read from configuration.
 */
package com.dravanix.dataroom.domain.file.application.fileversion;

import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.fileversion.DeleteFileVersionsOlderThanExpirationPeriodCriteria;
import com.dravanix.domain.commons.infrastructure.PageTraversal;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Sort;

@RequiredArgsConstructor
public class DeleteFileVersionsAfterExpirationPeriod {

    private final LoadConfigDataroomsService loadConfigDataroomsService;
    private final PageTraversal pageTraversal;
    private final DeleteFileVersionsOlderThanExpirationPeriodCriteria deleteFileVersionsOlderThanPeriodCriteria;


    public Optional<FileDomainError> deleteFileVersionsOlderThanExpirationPeriod(){
        // The page size is loaded from this configuration key on each call rather than once at
        // construction.
        var pageSize = loadConfigDataroomsService.loadValueIntPrimitive("dravanix.securooms.fileDeleteAfterPeriod.filesPageSize");
        // Only page zero is requested, unsorted. This suits a loop where each pass removes the
        // items it processed, so later items move into page zero. The traversal's Optional result
        // is returned unchanged.
        return pageTraversal.performOperationOnPageZeroUntilEmptyOrError(pageSize, Sort.unsorted(),
                deleteFileVersionsOlderThanPeriodCriteria::deleteFileVersionsOlderThanExpirationPeriod);
    }
}
