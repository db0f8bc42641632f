/*
 * Wraps a files error code in an immutable error value and converts codes from other domains into
 * files codes. A files code passes through unchanged. An authorization no-access becomes the file
 * no-access code, and action-not-allowed becomes the code the caller supplies. Anything else,
 * including null, becomes UNKNOWN_ERROR.
 */
package com.dravanix.dataroom.domain.file.model.errors;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FileDomainError implements FilesError {

	@NonNull
	FilesErrorCode reason;

	public static FileDomainError from(ErrorCode reason) {
		return from(reason, FilesErrorCode.UNKNOWN_ERROR);
	}

	/**
	 * The one-argument overload passes UNKNOWN_ERROR as the fallback, so ACTION_NOT_ALLOWED maps
	 * to UNKNOWN_ERROR there. A null fallback also ends in UNKNOWN_ERROR, because null is never a
	 * FilesErrorCode instance.
	 */
	public static FileDomainError from(ErrorCode reason, FilesErrorCode notAllowedActionReason) {
		if (reason instanceof FilesErrorCode filesCode) {
			return new FileDomainError(filesCode);
		}

		if (reason instanceof AuthorizationErrorCode authorizationCode) {
			if (authorizationCode == AuthorizationErrorCode.USER_HAS_NO_ACCESS)
				return FileDomainError.from(FilesErrorCode.USER_HAS_NO_ACCESS_TO_FILE);
			else if (authorizationCode == AuthorizationErrorCode.ACTION_NOT_ALLOWED)
				return FileDomainError.from(notAllowedActionReason);
		}

		return FileDomainError.from(FilesErrorCode.UNKNOWN_ERROR);
	}
}
