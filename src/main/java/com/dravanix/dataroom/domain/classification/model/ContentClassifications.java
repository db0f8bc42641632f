/*
 * Storage contract for content classifications. Lookups go by one or many content ids, saving
 * reports what changed, and deleting returns either an error or what changed.
 */
package com.dravanix.dataroom.domain.classification.model;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface ContentClassifications {

    List<ContentClassification> findBy(Set<ClassificationContentId> contentIds);

    Optional<ContentClassification> findBy(ClassificationContentId contentId);

    ContentClassificationMutationResult save(ContentClassification contentClassification);

    Either<ContentClassificationError, ContentClassificationMutationResult> delete(ClassificationContentId contentClassification);
}
