/*
 * Deletes a content item's classification and reports what was removed by mapping the deletion
 * outcome into an operation result.
 */
package com.dravanix.dataroom.domain.classification.application;

import com.dravanix.dataroom.domain.classification.model.ClassificationContentId;
import com.dravanix.dataroom.domain.classification.model.ContentClassificationError;
import com.dravanix.dataroom.domain.classification.model.ContentClassificationErrorCode;
import com.dravanix.dataroom.domain.classification.model.ContentClassifications;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RemoveContentClassificationService {

    private final ContentClassifications contentClassifications;

    public Either<ContentClassificationErrorCode, ContentClassificationOperationResult> removeContentClassification(ContentClassificationRemoveRequest contentClassificationRemoveRequest) {
        // Wraps the raw UUID in the classification content id type that the repository expects
        // before deleting.
        var deleteResult = contentClassifications.delete(ClassificationContentId.from(contentClassificationRemoveRequest.contentId()));
        // Any failed deletion is reported as classification-not-set, and the repository's own
        // error is discarded.
        if (Result.hasFailed(deleteResult)) {
            return Result.fail(ContentClassificationError.CLASSIFICATION_NOT_SET);
        }
        // On success, the mutation returned by delete is handed to the mapper, which builds the
        // result from its operation and values.
        return Result.success(ContentClassificationOperationMapper.map(contentClassificationRemoveRequest, deleteResult.get()));

    }

}
