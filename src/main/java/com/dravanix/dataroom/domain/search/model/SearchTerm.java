/*
 * Wraps a search string after checking its length, and returns either the value or an argument
 * validation error instead of throwing.
 */
package com.dravanix.dataroom.domain.search.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SearchTerm  {

    @NonNull
    String term;

    /**
     * Strings of up to 255 characters succeed, and 256 or more fail with LONGER_THAN_ALLOWED for
     * SEARCH_TERM. A null argument throws at length() before the Lombok null check is reached.
     */
    public static Either<ArgumentRelatedValidationErrors, SearchTerm> from(String searchTerm) {
        if (255 >= searchTerm.length()) {
            return Result.success(new SearchTerm(searchTerm));
        }
        return Result.fail(
                ArgumentRelatedValidationErrors.from(
                        DefaultArgumentNameCode.SEARCH_TERM,
                        ValidationErrorCode.LONGER_THAN_ALLOWED
                )
        );
    }
}
