/*
 * The size of a file in bytes; it may be zero but never negative.
 */
package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileSize {

    long sizeInByte;

    public static Either<ArgumentRelatedValidationErrors, FileSize> from(long sizeInByte) {
        if (sizeInByte < 0) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.SIZE_IN_BYTE, ValidationErrorCode.IS_NEGATIVE));
        }
        return Result.success(new FileSize(sizeInByte));
    }
}
