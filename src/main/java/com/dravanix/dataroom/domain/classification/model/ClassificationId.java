/*
 * Holds a classification level as an int between 0 and 4, from none up to confidential. The
 * constructor is private, so values come only from the validating factory or from the none
 * shortcut, and every instance is in range.
 */
package com.dravanix.dataroom.domain.classification.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ClassificationId {
    public static final int NONE_VALUE = 0;

    public static final int PUBLIC_VALUE = 1;

    public static final int INTERNAL_VALUE = 2;

    public static final int PRIVATE_VALUE = 3;

    public static final int CONFIDENTIAL_VALUE = 4;

    /**
     * The bounds are tied to the outer constants, so a level above confidential would also require
     * moving the maximum.
     */
    private static final int MINIMUM_ID = NONE_VALUE;
    private static final int MAXIMUM_ID = CONFIDENTIAL_VALUE;

    int value;

    /**
     * Reports failure as a value naming the classification argument instead of throwing. For
     * example, 5 fails as exceeds maximum, -1 fails as below minimum, and 3 succeeds.
     */
    public static Either<ArgumentRelatedValidationErrors, ClassificationId> from(int value) {
        if (value < MINIMUM_ID) {
            return Result.fail(ArgumentRelatedValidationErrors.from(ClassificationArgumentNameCode.CLASSIFICATION, ValidationErrorCode.BELOW_MINIMUM));
        }

        if (value > MAXIMUM_ID) {
            return Result.fail(ArgumentRelatedValidationErrors.from(ClassificationArgumentNameCode.CLASSIFICATION, ValidationErrorCode.EXCEEDS_MAXIMUM));
        }

        return Result.success(new ClassificationId(value));
    }

    public static ClassificationId none() {
        return new ClassificationId(NONE_VALUE);
    }
}
