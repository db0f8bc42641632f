/*
 * The version number of a file within its version set; versions start at 1.
 */
package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileVersion {

    private static final long FIRST_VERSION = 1;

    long version;

    /**
     * Only positive versions are valid; 0 and below fail with IS_NOT_POSITIVE for VERSION.
     */
    public static Either<ArgumentRelatedValidationErrors, FileVersion> from(long version) {
        if (version < FIRST_VERSION) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.VERSION, ValidationErrorCode.IS_NOT_POSITIVE));
        }
        return Result.success(new FileVersion(version));
    }

    public static FileVersion getDefaultVersion() {
        return new FileVersion(FIRST_VERSION);
    }

    public boolean isFirstVersion() {
        return version == FIRST_VERSION;
    }

    public FileVersion increaseVersion() {
        return new FileVersion(version + 1);
    }
}
