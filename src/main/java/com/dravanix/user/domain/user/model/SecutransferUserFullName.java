/*
 * A user's first and last name. Either may be empty: users created automatically have no name.
 */
package com.dravanix.user.domain.user.model;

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
public class SecutransferUserFullName {

    public static final int MAX_LENGTH = 255;

    @NonNull String firstName;
    @NonNull String lastName;

    /**
     * Null stands for an empty name; names are trimmed.
     */
    public static Either<ArgumentRelatedValidationErrors, SecutransferUserFullName> from(String firstName, String lastName) {
        final var first = firstName == null ? "" : firstName.trim();
        final var last = lastName == null ? "" : lastName.trim();
        if (first.length() > MAX_LENGTH || last.length() > MAX_LENGTH) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.NAME, ValidationErrorCode.LONGER_THAN_ALLOWED));
        }
        return Result.success(new SecutransferUserFullName(first, last));
    }

    /**
     * First and last name joined by a space; empty when the user has no name.
     */
    public String getFullName() {
        return (firstName + " " + lastName).trim();
    }
}
