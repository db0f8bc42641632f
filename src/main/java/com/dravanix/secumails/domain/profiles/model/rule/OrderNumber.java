/*
 * Validates a block order number and returns either the error or the value inside a vavr Either,
 * without throwing.
 */
package com.dravanix.secumails.domain.profiles.model.rule;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.secumails.domain.profiles.model.error.ConfigurationArgumentNameCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Value
public class OrderNumber {
    int value;

    /**
     * Zero and all positive values succeed: for example, -1 gives a failure with IS_NEGATIVE,
     * while 0 gives OrderNumber(0).
     */
    public static Either<ArgumentRelatedValidationErrors, OrderNumber> from(int value) {
        if (value < 0) {
            return failure(ValidationErrorCode.IS_NEGATIVE);
        }
        return Result.success(new OrderNumber(value));
    }

    private static Either<ArgumentRelatedValidationErrors, OrderNumber> failure(ValidationErrorCode errorCode) {
        // The error is tagged with BLOCK_ORDER_NUMBER so the caller can tell which configuration
        // argument failed.
        return Result.fail(ArgumentRelatedValidationErrors.from(ConfigurationArgumentNameCode.BLOCK_ORDER_NUMBER,
                errorCode));
    }
}
