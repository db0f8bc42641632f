/*
 * Computes how many bytes a file occupies in transfer. Encrypted content is split into chunks, and
 * each chunk carries one authentication tag, so the transfer size is larger than the content size.
 * Plain content keeps its own size.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationError;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.e2ee.domain.files.model.FileEncryptionAlgorithmName;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.HashSet;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileTransferSize {

    long sizeInByte;

    @Deprecated
    public static Either<ArgumentRelatedValidationErrors, FileTransferSize> from(long sizeInByte) {
        // An empty error set means the size is valid, so zero is accepted.
        Collection<ValidationError> errors = validateSize(sizeInByte);
        return errors.isEmpty()
                ? Result.success(new FileTransferSize(sizeInByte))
                : Result.fail(ArgumentRelatedValidationErrors.from(
                DefaultArgumentNameCode.SIZE_IN_BYTE, errors));
    }

    /**
     * Only negative sizes are rejected, and each failed check adds one error code to the set.
     */
    static Collection<ValidationError> validateSize(long sizeInByte) {
        Collection<ValidationError> errors = new HashSet<>();
        if (0 > sizeInByte)
            errors.add(ValidationError.from(ValidationErrorCode.IS_NEGATIVE));
        return errors;
    }

    public static FileTransferSize from(FileContentSize fileContentSize, boolean encrypted, ChunkSize chunkSize,
                                        FileEncryptionAlgorithmName encryptionAlgorithmName) {
        if (encrypted) {
            long fileContentSizeInByte = fileContentSize.getSizeInByte();
            long chunkSizeInByte = chunkSize.getSizeInByte();
            int tagSize = encryptionAlgorithmName.getTagSize();
            // Even empty encrypted content is sent as a single chunk holding just a tag.
            if (fileContentSizeInByte == 0)
                return new FileTransferSize(tagSize);
            // Usable bytes per chunk. The chunk size must be greater than the tag size, or the
            // modulo below divides by zero.
            long payload = chunkSizeInByte - tagSize;
            // every started chunk carries one authentication tag
            long remainder = fileContentSizeInByte % payload;
            long numberOfChunks = (fileContentSizeInByte - remainder) / payload;
            if (remainder > 0)
                numberOfChunks += 1;
            // For example, with a chunk of 1024 and a tag of 16, the payload is 1008. Content of
            // 2500 gives remainder 484, which means 2 full chunks plus 1 partial chunk, so 3 tags
            // and a result of 2548.
            long result = fileContentSizeInByte + numberOfChunks * tagSize;
            return new FileTransferSize(result);
        }
        return new FileTransferSize(fileContentSize.getSizeInByte());
    }

}
