/*
 * Reasons a profile operation can fail, each with a dotted code. PROFILE_NOT_FOUND has the same
 * code string as the matching ConfigurationErrorCode constant, so the two can't be told apart by
 * string alone.
 */
package com.dravanix.secumails.domain.profiles.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public enum ProfileErrorCode implements ErrorCode {

	PROFILE_NOT_FOUND("profile.not.found"),
	PROFILE_NAME_NOT_VALID("profile.name.not.valid"),
	PROFILE_CONSUMER_KEY_NOT_VALID("profile.consumer.key.not.valid"),
	USERGROUP_NOT_FOUND("usergroup.not.found"),
	SOME_USERGROUPS_NOT_FOUND("some.usergroup.not.found"),
	INVALID_CONFIGURATION("invalid.configuration"),
	PROFILE_COULD_NOT_BE_DELETED("profile.could.not.be.deleted");

	@Getter final String errorCode;
}
