/*
 * A name for a dataroom, folder or file that every common file system accepts: not blank, at most
 * 255 characters, and free of path separators, characters Windows forbids and control characters.
 */
package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileSystemCompatibleName {

    private static final int MAX_LENGTH = 255;
    private static final Pattern INVALID_CHARACTER = Pattern.compile("[/\\\\:*?\"<>|\\p{Cntrl}]");

    @NonNull String name;

    /**
     * Collects every failure for NAME: BLANK for null or whitespace-only text,
     * LONGER_THAN_ALLOWED above 255 characters, CONTAINS_INVALID_CHARACTER for any of
     * / \ : * ? " < > | or a control character.
     */
    public static Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> from(String name) {
        if (name == null || name.isBlank()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.NAME, ValidationErrorCode.BLANK));
        }
        Set<ValidationError> errors = new HashSet<>();
        if (name.length() > MAX_LENGTH) {
            errors.add(ValidationError.from(ValidationErrorCode.LONGER_THAN_ALLOWED));
        }
        if (INVALID_CHARACTER.matcher(name).find()) {
            errors.add(ValidationError.from(ValidationErrorCode.CONTAINS_INVALID_CHARACTER));
        }
        if (!errors.isEmpty()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.NAME, errors));
        }
        return Result.success(new FileSystemCompatibleName(name));
    }
}
