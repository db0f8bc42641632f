/*
 * Dispatches a classification request by its concrete type: save requests go to the set service
 * and remove requests go to the remove service. Each service's Either result is returned
 * unchanged, so callers see either that service's error code or its operation result.
 */
package com.dravanix.dataroom.domain.classification.application;

import com.dravanix.dataroom.domain.classification.model.ContentClassificationError;
import com.dravanix.dataroom.domain.classification.model.ContentClassificationErrorCode;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ClassifyContent {

    private final SetContentClassificationService setContentClassificationService;
    private final RemoveContentClassificationService removeContentClassificationService;

    public Either<ContentClassificationErrorCode, ContentClassificationOperationResult> classify(ContentClassificationOperationRequest contentClassificationOperationRequest) {
        return switch (contentClassificationOperationRequest) {
            case ContentClassificationSaveRequest saveRequest -> setContentClassificationService.setContentClassification(saveRequest);
            case ContentClassificationRemoveRequest removeRequest -> removeContentClassificationService.removeContentClassification(removeRequest);
            // Null, or any other implementation of the request interface, yields an
            // invalid-operation failure instead of throwing.
            case null, default -> Result.fail(ContentClassificationError.CLASSIFICATION_OPERATION_IS_INVALID);
        };
    }

}
