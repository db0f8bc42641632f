/*
 * Checks paging arguments for list queries inside the compact record constructor, so no
 * GraphQlPageBounds can exist with a negative page or with a size outside 1 to 500. A failure
 * throws ValidationErrorsException, which carries the error code and the name of the offending
 * argument.
 */
package com.dravanix.dataroom.domain.commons.graphql;

import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

public record GraphQlPageBounds(int page, int size) {

    /**
     * The limit is inclusive: a size of 500 passes and 501 fails.
     */
    public static final int MAX_PAGE_SIZE = 500;

    /**
     * Validates page and size of paginated list queries. {@link #validate(int, int)} runs the same checks
     * without returning a bounds value.
     */
    public GraphQlPageBounds {
        // The checks run in order and stop at the first failure. For example, page -1 with size 0
        // reports only the page error.
        if (page < 0) {
            throw ValidationErrorsException.from(
                    ValidationErrorCode.IS_NEGATIVE.getErrorCode(),
                    ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.PAGE, ValidationErrorCode.IS_NEGATIVE)
            );
        }
        if (size < 1) {
            throw ValidationErrorsException.from(
                    ValidationErrorCode.IS_NOT_POSITIVE.getErrorCode(),
                    ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.SIZE, ValidationErrorCode.IS_NOT_POSITIVE)
            );
        }
        if (size > MAX_PAGE_SIZE) {
            throw ValidationErrorsException.from(
                    ValidationErrorCode.EXCEEDS_MAXIMUM.getErrorCode(),
                    ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.SIZE, ValidationErrorCode.EXCEEDS_MAXIMUM)
            );
        }
    }

    public static void validate(int page, int size) {
        new GraphQlPageBounds(page, size);
    }
}
