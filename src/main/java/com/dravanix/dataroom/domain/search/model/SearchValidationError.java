/*
 * Immutable search error that pairs a reason code with the argument-level validation errors behind
 * it. The Lombok getter for reason satisfies SearchError.getReason(), and @NonNull makes
 * construction reject null for either part.
 */
package com.dravanix.dataroom.domain.search.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SearchValidationError implements SearchError {

    @NonNull
    SearchValidationErrorCode reason;

    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    /**
     * Only way to build an instance, since the constructor is private.
     */
    public static SearchValidationError from(SearchValidationErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new SearchValidationError(reason, argumentRelatedValidationErrors);
    }

}
