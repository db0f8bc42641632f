/*
 * Validates a page-size request and checks that the caller may see the file before delegating the
 * page lookup to the injected FilePageReceiver. Both checks fail by throwing rather than by
 * returning a result.
 */
package com.dravanix.dataroom.domain.search.application;

import com.dravanix.dataroom.domain.file.application.FindFile;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.search.model.SearchValidationErrorCode;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class GetFilePageFromParentIdService {

    private final FilePageReceiver filePageReceiver;
    private final FindFile findFile;

    public Integer findPage(@NonNull UUID fileUUId, Integer pageSize, @NonNull SecutransferUserId callingUserId) {
        // Null, zero and negative sizes are all rejected before any lookup, so the receiver never
        // sees a non-positive size; for example, pageSize 0 throws a validation error with the
        // PAGE_SIZE argument code.
        if (pageSize == null || pageSize <= 0) {
            throw ValidationErrorsException.from(
                    SearchValidationErrorCode.PAGE_SIZE_IS_NOT_POSITIVE.getErrorCode(),
                    ArgumentRelatedValidationErrors.from(
                            DefaultArgumentNameCode.PAGE_SIZE,
                            ValidationErrorCode.IS_NOT_POSITIVE
                    )
            );
        }

        // Only the failure state of the authorization result matters here and its success value is
        // discarded. Without this check, the page position of a file the caller cannot access
        // would be returned.
        if (Result.hasFailed(findFile.findIfAuthorized(fileUUId, callingUserId))) {
            throw DomainErrorException.from(FilesErrorCode.USER_HAS_NO_ACCESS_TO_FILE);
        }

        return filePageReceiver.findPage(fileUUId, pageSize, callingUserId);
    }
}
