/*
 * Profile failure that pairs a reason code with validation errors about specific arguments. Both
 * fields are required, and unlike the domain error classes this one is final. One factory takes a
 * ready-built error set, and the other builds a one-argument set from a name and a validation
 * code.
 */
package com.dravanix.secumails.domain.profiles.model.error;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ProfileValidationError implements ProfileError {

	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PROPERTIES ------------------------------//

	@NonNull ErrorCode reason;
	@NonNull ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

	//──────────────────────────────────────────────────────────────────────────────
	//---------------------------- PUBLIC API -----------------------------------//

	public static ProfileValidationError from(ErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
		return new ProfileValidationError(reason, argumentRelatedValidationErrors);
	}

	/**
	 * Builds a set holding one argument error before wrapping it, e.g. the argument name with
	 * BLANK, under the given reason.
	 */
	public static ProfileValidationError from(ErrorCode reason, DefaultArgumentNameCode argumentName, ValidationErrorCode validationErrorCode) {
		var errors = ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode);
		return new ProfileValidationError(reason, errors);
	}
}
