/*
 * Validates a requested classification, saves it, and reports the resulting change.
 */
package com.dravanix.dataroom.domain.classification.application;

import com.dravanix.dataroom.domain.classification.model.ContentClassification;
import com.dravanix.dataroom.domain.classification.model.ContentClassificationError;
import com.dravanix.dataroom.domain.classification.model.ContentClassificationErrorCode;
import com.dravanix.dataroom.domain.classification.model.ContentClassifications;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class SetContentClassificationService {

    private final ContentClassifications contentClassifications;

    public Either<ContentClassificationErrorCode, ContentClassificationOperationResult> setContentClassification(ContentClassificationSaveRequest contentClassificationRequest) {
        // Builds the domain classification first, so an invalid value fails before anything is
        // saved.
        var contentClassification = ContentClassification.from(contentClassificationRequest.contentId(), contentClassificationRequest.classificationValue());
        if (Result.hasFailed(contentClassification)) {
            // The factory's specific failure is replaced by a single classification-is-invalid
            // error code.
            return Result.fail(ContentClassificationError.CLASSIFICATION_IS_INVALID);
        }
        // Save returns the mutation directly, with no failure path here; the mapper turns it into
        // a set, changed or removed result according to its operation.
        return Result.success(ContentClassificationOperationMapper.map(contentClassificationRequest, contentClassifications.save(contentClassification.get())));
    }

}
