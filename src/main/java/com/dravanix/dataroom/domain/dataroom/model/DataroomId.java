/*
 * Typed, immutable wrapper for a dataroom's UUID. It is built either directly from a UUID or by
 * parsing text into an Either of validation errors or an id.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomId {

    @NonNull
    UUID id;

    public static DataroomId from(UUID id) {
        return new DataroomId(id);
    }

    public static Either<ArgumentRelatedValidationErrors, DataroomId> from(String id) {
        // Null input is reported as BLANK, and both failures are tied to the ID argument name.
        if (id == null) {
            return Result.fail(
                    ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.BLANK));
        }

        try {
            return Result.success(from(UUID.fromString(id)));
        } catch (IllegalArgumentException ex) {
            return Result.fail(
                    ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }
    }

}
