/*
 * Pairs a content id with a classification level. The second factory builds one from raw inputs
 * and turns a level outside 0 to 4 into a single classification-invalid error.
 */
package com.dravanix.dataroom.domain.classification.model;

import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.UUID;

public record ContentClassification(ClassificationContentId contentId, ClassificationId classificationId) {

    public static ContentClassification from(ClassificationContentId contentId, ClassificationId classificationId) {
        return new ContentClassification(contentId, classificationId);
    }

    public static Either<ContentClassificationError, ContentClassification> from(UUID contentUUId, Integer classificationId) {
        var contentId = ClassificationContentId.from(contentUUId);

        // The Integer is unboxed to int here, so a null classificationId throws
        // NullPointerException.
        var classification = ClassificationId.from(classificationId);

        // The detailed argument error from ClassificationId is dropped, so callers see only
        // CLASSIFICATION_IS_INVALID.
        if (Result.hasFailed(classification)) {
            return Result.fail(ContentClassificationError.CLASSIFICATION_IS_INVALID);
        }

        return Result.success(ContentClassification.from(contentId, Result.getSuccess(classification)));
    }
}
