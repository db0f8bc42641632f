/*
 * Implements the domain ContentClassifications store on top of the Spring Data entity repository,
 * converting rows to domain objects through DomainModelMapper. Lookups go by content UUID, and
 * save either updates the existing row or inserts a new one. Save and delete both report what
 * changed as a result holding the old and new classification ids and the operation.
 */
package com.dravanix.dataroom.domain.classification.infrastructure;

import com.dravanix.dataroom.domain.classification.model.ClassificationContentId;
import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.dravanix.dataroom.domain.classification.model.ContentClassification;
import com.dravanix.dataroom.domain.classification.model.ContentClassificationError;
import com.dravanix.dataroom.domain.classification.model.ContentClassificationMutationOperation;
import com.dravanix.dataroom.domain.classification.model.ContentClassificationMutationResult;
import com.dravanix.dataroom.domain.classification.model.ContentClassifications;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ContentClassificationDatabaseRepository implements ContentClassifications {
    private final ContentClassificationEntityRepository contentClassificationEntityRepository;
    private final DomainModelMapper domainModelMapper;

    @Override
    public List<ContentClassification> findBy(Set<ClassificationContentId> contentIds) {
        // Content ids are unwrapped to UUIDs for an IN query; ids with no row produce no element,
        // so the list may be shorter than the set.
        return contentClassificationEntityRepository
                .findByContentIdIn(contentIds.stream().map(ClassificationContentId::getId).toList())
                .stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public Optional<ContentClassification> findBy(ClassificationContentId from) {
        return contentClassificationEntityRepository.findByContentId(from.getId()).map(domainModelMapper::map);
    }

    @Override
    public ContentClassificationMutationResult save(ContentClassification contentClassification) {
        var existingEntity = contentClassificationEntityRepository.findByContentId(contentClassification.contentId().getId());
        // The old value must be read before updateEntity runs, because the update mutates this
        // same entity instance and a later read would return the new value.
        var oldClassificationId = existingEntity.map(e -> ClassificationId.from(e.classification).get()).orElse(null);

        // An existing row is updated in place and keeps its id, so saving never adds a second row
        // for a content id that already has one.
        var entity = existingEntity.map(e -> updateEntity(e, contentClassification)).orElseGet(() -> createNewEntity(contentClassification));

        contentClassificationEntityRepository.save(entity);


        // A stored value 2 replaced by 3 yields CHANGED with old 2 and new 3, and equal values are
        // also reported as CHANGED. With no prior row the result is SET with a null old id.
        return existingEntity.map(e -> ContentClassificationMutationResult.from(oldClassificationId, ClassificationId.from(entity.classification).get(), ContentClassificationMutationOperation.CHANGED))
                .orElseGet(() -> ContentClassificationMutationResult.from(null, ClassificationId.from(entity.classification).get(), ContentClassificationMutationOperation.SET));
    }

    @Override
    public Either<ContentClassificationError, ContentClassificationMutationResult> delete(ClassificationContentId classificationContentId) {
        var existingEntity = contentClassificationEntityRepository.findByContentId(classificationContentId.getId());
        // Deleting an item that has no classification returns an error rather than doing nothing.
        if (existingEntity.isEmpty()) {
            return Result.fail(ContentClassificationError.CLASSIFICATION_NOT_SET);
        }

        contentClassificationEntityRepository.delete(existingEntity.get());
        // The entity object is still in memory after delete, so its classification is reported as
        // the old id, with a null new id.
        return Result.success(ContentClassificationMutationResult.from(ClassificationId.from(existingEntity.get().classification).get(), null, ContentClassificationMutationOperation.REMOVED));
    }

    private ContentClassificationDatabaseEntity updateEntity(ContentClassificationDatabaseEntity entity, ContentClassification contentClassification) {
        entity.setClassification(contentClassification.classificationId().getValue());
        return entity;
    }

    private ContentClassificationDatabaseEntity createNewEntity(ContentClassification contentClassification) {
        return new ContentClassificationDatabaseEntity(contentClassification.contentId(), contentClassification.classificationId());
    }

    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    static class DomainModelMapper {
        ContentClassification map(ContentClassificationDatabaseEntity entity) {
            var classificationContentId = ClassificationContentId.from(entity.contentId);
            var classificationIdValidation = ClassificationId.from(entity.classification);
            // A stored value that ClassificationId rejects throws IllegalArgumentException, which
            // aborts the whole findBy call mapping it.
            if (Result.hasFailed(classificationIdValidation)) {
                throw new IllegalArgumentException("classification id is invalid");
            }
            return ContentClassification.from(classificationContentId, classificationIdValidation.get());
        }
    }
}
