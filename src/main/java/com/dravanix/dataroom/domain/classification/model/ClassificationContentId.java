/*
 * Wraps a content UUID as an immutable value that says which content a classification belongs to.
 * The private constructor leaves the static factory as the only way to create one.
 */
package com.dravanix.dataroom.domain.classification.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ClassificationContentId {

    UUID id;

    /**
     * @param contentId UUID which could be valid or invalid - no checks are performed here
     * @return generated id
     */
    public static ClassificationContentId from(UUID contentId) {
        return new ClassificationContentId(contentId);
    }
}
