/*
 * Holds the plaintext size of a file's content in bytes. It is either validated from a raw count
 * or derived from the transferred size by subtracting the tags that encryption adds. Raw values go
 * through validateSize and come back as an Either. Sizes derived from a transfer size are built
 * directly with the private constructor.
 */
package com.dravanix.dataroom.domain.file.model;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;
import static com.dravanix.domain.commons.model.ValidationErrorCode.IS_NEGATIVE;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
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
public class FileContentSize {

	/**
	 * Equals 500 × 1024 × 1024 × 1024 bytes; validateSize rejects any size above it.
	 */
	static final long FIVE_HUNDRED_GB = 536870912000L;
	public static final long MAX_SIZE = FIVE_HUNDRED_GB;
	long sizeInByte;
	
	public static Either<ArgumentRelatedValidationErrors, FileContentSize> from(long sizeInByte) {
		Collection<ValidationError> validationErrors = validateSize(sizeInByte);
		return  validationErrors.isEmpty() 
				? success(new FileContentSize(sizeInByte))
				: fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.SIZE_IN_BYTE, validationErrors));
	}

	static Collection<ValidationError> validateSize(long sizeInByte) {
		// Collects every failure instead of stopping at the first, and an empty result means the
		// size is valid. For example, 0 and MAX_SIZE both pass, while -1 fails with IS_NEGATIVE.
		Collection<ValidationError> validationErrors = new HashSet<>();
		if(0 > sizeInByte) {
			validationErrors.add(ValidationError.from(IS_NEGATIVE));
		}
		if(sizeInByte > FIVE_HUNDRED_GB) {
			validationErrors.add(ValidationError.from(ValidationErrorCode.MAX_FILE_SIZE_EXCEEDED));
		}
		
		return validationErrors;
	}

	public static FileContentSize from(FileTransferSize fileTransferSize, boolean isEncrypted, ChunkSize chunkSize, FileEncryptionAlgorithmName fileEncryptionAlgorithmName) {
		if(isEncrypted) {
			long fileSize = fileTransferSize.getSizeInByte();
			long chunckSizeInByte = chunkSize.getSizeInByte();
			int tagSize = fileEncryptionAlgorithmName.getTagSize();
			// Counts chunks rounding up, so a partial last chunk also loses one tag. A 2500-byte
			// transfer with 1000-byte chunks and a 16-byte tag gives remainder 500 and 2 + 1 = 3
			// chunks, so the content is 2500 - 3 × 16 = 2452 bytes. A zero-byte transfer gives
			// zero chunks.
			long remainder = fileSize % chunckSizeInByte;
			long numberOfChunks = (fileSize - remainder) / chunckSizeInByte;
			if(remainder > 0) {
				numberOfChunks++;
			}
			long calculatedfileContentSize = fileSize - numberOfChunks * tagSize;
			return new FileContentSize(calculatedfileContentSize);
		}

		return new FileContentSize(fileTransferSize.getSizeInByte());
	}

	public static FileContentSize from(FileTransferSize fileTransferSize, FileEncryptionAlgorithmName fileEncryptionAlgorithmName) {
		long fileSize = fileTransferSize.getSizeInByte();
		int tagSize = fileEncryptionAlgorithmName.getTagSize();
		// Subtracts a single tag, treating the whole transfer as one encrypted unit.
		long calculatedfileContentSize = fileSize - tagSize;
		return new FileContentSize(calculatedfileContentSize);
	}
	
}
