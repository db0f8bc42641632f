/*
 * Failure value naming the validation reason a classification request was rejected. It is built
 * only through from(), and Lombok's null check refuses a missing reason.
 */
package com.dravanix.dataroom.domain.classification.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ContentClassificationValidationError implements ContentClassificationError {
    @NonNull
    ContentClassificationValidationErrorCode reason;

    public static ContentClassificationValidationError from(ContentClassificationValidationErrorCode reason) {
        return new ContentClassificationValidationError(reason);
    }
}
