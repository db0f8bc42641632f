/*
 * Records the outcome of a classification change: the level before and after, plus which kind of
 * change happened. Either level may be null, so a missing previous or new value comes back as an
 * empty Optional.
 */
package com.dravanix.dataroom.domain.classification.model;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ContentClassificationMutationResult {

    ClassificationId previousValue;

    ClassificationId newValue;

    ContentClassificationMutationOperation mutationOperation;

    public static ContentClassificationMutationResult from(ClassificationId previousValue,
                                                           ClassificationId newValue,
                                                           ContentClassificationMutationOperation mutationOperation) {
        return new ContentClassificationMutationResult(previousValue, newValue, mutationOperation);
    }

    /**
     * Replaces the Lombok getter so callers receive an Optional instead of a field that may be
     * null.
     */
    public Optional<ClassificationId> getPreviousValue() {
        return Optional.ofNullable(previousValue);
    }

    public Optional<ClassificationId> getNewValue() {
        return Optional.ofNullable(newValue);
    }
}
