/*
 * Typed wrapper around a folder's UUID, built only through static factories that wrap an existing
 * UUID, parse text or generate a random one.
 */
package com.dravanix.dataroom.domain.folder.model;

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
public class FolderId {

    @NonNull UUID id;

    public static FolderId from(UUID id) {
        return new FolderId(id);
    }

    /**
     * Malformed text makes UUID.fromString throw IllegalArgumentException, which becomes a failure
     * tagged ID and INVALID instead of propagating. A null string leads to a NullPointerException,
     * which is not caught.
     */
    public static Either<ArgumentRelatedValidationErrors, FolderId> from(String id) {
        try {
            return Result.success(FolderId.from(UUID.fromString(id)));
        } catch (IllegalArgumentException e) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }
    }

    public static FolderId newFolderId() {
        return from(UUID.randomUUID());
    }

}
