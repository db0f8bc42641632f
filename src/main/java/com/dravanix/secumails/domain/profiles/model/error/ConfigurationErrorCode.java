/*
 * Reasons a configuration operation can fail, each paired with a dotted code exposed through
 * getErrorCode.
 */
package com.dravanix.secumails.domain.profiles.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public enum ConfigurationErrorCode implements ErrorCode {

	PROFILE_NOT_FOUND("profile.not.found"),
	CONFIGURATION_NOT_VALID("configuration.not.valid"),
	RULE_CONFIGURATION_NOT_VALID("rule.configuration.not.valid");

	@Getter final String errorCode;
}
