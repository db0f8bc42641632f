/*
 * Wraps a configuration setting's string and guarantees that it is non-blank. Callers get
 * instances only through from, which returns an Either: the value on the right, or on the left
 * validation errors tagged with the CONFIGURATION_VALUE argument name.
 */
package com.dravanix.secumails.domain.profiles.model.configuration;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.secumails.domain.profiles.model.error.ConfigurationArgumentNameCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ConfigurationValue {

	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PROPERTIES ------------------------------//

	@NonNull
	String value;

	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PUBLIC API ------------------------------//

	public static Either<ArgumentRelatedValidationErrors, ConfigurationValue> from(String value) {
		// Null, empty and whitespace-only input such as "  " all fail with BLANK. Valid input is
		// kept untrimmed, so " a " is stored as " a ".
		if (value == null || value.isBlank()) {
			return failure(ValidationErrorCode.BLANK);
		}
		return Result.success(new ConfigurationValue(value));
	}

	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PRIVATE API ------------------------------//

	private static Either<ArgumentRelatedValidationErrors, ConfigurationValue> failure(ValidationErrorCode errorCode) {
		// Ties the error code to the CONFIGURATION_VALUE argument name so callers can tell which
		// input failed.
		return Result.fail(ArgumentRelatedValidationErrors.from(ConfigurationArgumentNameCode.CONFIGURATION_VALUE, errorCode));
	}
}
