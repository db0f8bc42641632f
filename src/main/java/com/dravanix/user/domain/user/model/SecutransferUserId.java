/*
 * Identifies a user by its UUID.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Two factories: the UUID one fails only on null, with a NullPointerException, while the text one
 * reports bad input as a validation error instead of throwing.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserId {

    @NonNull UUID id;

    public static SecutransferUserId from(UUID id) {
        return new SecutransferUserId(id);
    }

    public static Either<ArgumentRelatedValidationErrors, SecutransferUserId> from(String id) {
        // Null and blank text both give BLANK, checked before any parsing.
        if (id == null || id.isBlank()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.BLANK));
        }
        try {
            // Surrounding blanks are trimmed first, so " 123e4567-e89b-12d3-a456-426614174000 "
            // parses.
            return Result.success(new SecutransferUserId(UUID.fromString(id.trim())));
        } catch (IllegalArgumentException e) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }
    }
}
