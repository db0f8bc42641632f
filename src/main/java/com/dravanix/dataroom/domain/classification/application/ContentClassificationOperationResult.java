/*
 * Immutable outcome of a classification operation. Absent previous or new values are stored as
 * null and exposed through the Optional getters, e.g. a first set has an empty previous value.
 */
package com.dravanix.dataroom.domain.classification.application;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(staticName = "from")
public class ContentClassificationOperationResult {

    UUID contentId;
    Integer previousValue;
    Integer newValue;
    ContentClassificationOperation operation;

    public Optional<Integer> getPreviousValue() {
        return Optional.ofNullable(previousValue);
    }

    public Optional<Integer> getNewValue() {
        return Optional.ofNullable(newValue);
    }

}
