/*
 * Turns a ContentClassificationOperationResult into the DataroomContentClassification returned to
 * callers, or into a classification error. It holds only a static method, and its private
 * constructor prevents instances.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.classification.application.ContentClassificationOperation;
import com.dravanix.dataroom.domain.classification.application.ContentClassificationOperationResult;
import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.dravanix.dataroom.domain.dataroomcontent.application.dto.DataroomContentClassification;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentClassificationError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentClassificationErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ContentClassificationOperationResultToDataroomContentClassification {
    public static Either<DataroomContentError, DataroomContentClassification> map(ContentClassificationOperationResult classificationOperationResult) {
        Optional<Integer> newValue = classificationOperationResult.getNewValue();
        if (newValue.isEmpty()) {
            // No new value is only valid when the classification was removed
            if (classificationOperationResult.getOperation() == ContentClassificationOperation.REMOVED) {
                // A removal with no new value returns ClassificationId.none(), so the response
                // says explicitly that the content is now unclassified.
                return Result.success(new DataroomContentClassification(ContentId.from(classificationOperationResult.getContentId()), ClassificationId.none()));
            }
            // Any other operation that lacks a new value is treated as inconsistent and reported
            // as UNKNOWN_ERROR.
            return Result.fail(DataroomContentClassificationError.from(DataroomContentClassificationErrorCode.UNKNOWN_ERROR));
        }

        // ClassificationId.from checks the integer. If it is rejected, the validation error is
        // dropped and CONTENT_CANNOT_BE_CLASSIFIED is returned; otherwise the content id is paired
        // with the new classification. A removal that still carries a value also takes this path.
        return ClassificationId.from(newValue.get()).fold(error -> Result.fail(
                DataroomContentClassificationError.from(DataroomContentClassificationErrorCode.CONTENT_CANNOT_BE_CLASSIFIED)),
                clsfId -> Result.success(
                        new DataroomContentClassification(
                                ContentId.from(classificationOperationResult.getContentId()),
                                clsfId
                        )
                )
        );
    }
}
