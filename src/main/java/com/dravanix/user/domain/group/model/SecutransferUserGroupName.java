/*
 * The unique name of a user group.
 */
package com.dravanix.user.domain.group.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserGroupName {

    /**
     * The limit counts Java chars, and it applies to the trimmed text.
     */
    public static final int MAX_LENGTH = 255;

    @NonNull String name;

    /**
     * A bad name comes back as a failure holding the NAME argument and an error code, not as an
     * exception.
     */
    public static Either<ArgumentRelatedValidationErrors, SecutransferUserGroupName> from(String name) {
        // Null, empty and whitespace-only names are rejected before trimming, so the trimmed value
        // below is never empty.
        if (name == null || name.isBlank()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.NAME, ValidationErrorCode.BLANK));
        }
        final var trimmed = name.trim();
        // The length is checked after trimming, so surrounding spaces do not count. Example: 255
        // letters padded with spaces pass and are stored without the spaces, while 256 letters
        // fail with LONGER_THAN_ALLOWED.
        if (trimmed.length() > MAX_LENGTH) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.NAME, ValidationErrorCode.LONGER_THAN_ALLOWED));
        }
        return Result.success(new SecutransferUserGroupName(trimmed));
    }
}
