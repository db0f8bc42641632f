/*
 * The size in bytes of one chunk of chunked file content. Chunked uploads use the default size.
 */
package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkSize {

    /** 5 MiB. */
    private static final long DEFAULT_CHUNK_SIZE_IN_BYTES = 5L * 1024 * 1024;

    long sizeInByte;

    /**
     * Only positive sizes are valid; 0 and below fail with IS_NOT_POSITIVE for SIZE.
     */
    public static Either<ArgumentRelatedValidationErrors, ChunkSize> from(long sizeInByte) {
        if (sizeInByte <= 0) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.SIZE, ValidationErrorCode.IS_NOT_POSITIVE));
        }
        return Result.success(new ChunkSize(sizeInByte));
    }

    public static ChunkSize fromDefault() {
        return new ChunkSize(DEFAULT_CHUNK_SIZE_IN_BYTES);
    }

    /** The default chunk size in bytes. */
    public static long getChunkSizeInBytes() {
        return DEFAULT_CHUNK_SIZE_IN_BYTES;
    }
}
