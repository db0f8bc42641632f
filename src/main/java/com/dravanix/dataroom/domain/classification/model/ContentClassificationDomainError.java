/*
 * Failure value naming the domain-level reason a classification could not be saved. The private
 * constructor leaves from() as the only way to build one, and Lombok's null check rejects a
 * missing reason.
 */
package com.dravanix.dataroom.domain.classification.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ContentClassificationDomainError implements ContentClassificationError {
    @NonNull
    ContentClassificationDomainErrorCode reason;

    public static ContentClassificationDomainError from(ContentClassificationDomainErrorCode reason) {
        return new ContentClassificationDomainError(reason);
    }
}
