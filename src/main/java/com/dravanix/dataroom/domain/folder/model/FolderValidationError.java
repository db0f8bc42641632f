/*
 * Immutable folder error that pairs a folder error code with the per-argument validation errors
 * behind it. The private constructor leaves the two from factories as the only ways to create one,
 * and Lombok rejects a null for either field.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.dataroom.domain.folder.model.error.FolderErrorCode;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderValidationError implements FolderError {

    @NonNull FolderErrorCode reason;
    @NonNull ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static FolderValidationError from(FolderErrorCode reason,
                                             ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new FolderValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Shortcut for a single failing argument: builds the errors from one argument name and its
     * validation code with ArgumentRelatedValidationErrors.from, then delegates to the other
     * factory.
     */
    public static FolderValidationError from(FolderErrorCode reason,
                                             DefaultArgumentNameCode argumentName,
                                             ValidationErrorCode validationErrorCode) {
        return from(reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
    }
}
