/*
 * Names the profile arguments that validation errors can refer to, exposing dotted codes through
 * getNameCode.
 */
package com.dravanix.secumails.domain.profiles.model.error;

import com.dravanix.domain.commons.model.ArgumentNameCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public enum ProfileArgumentNameCode implements ArgumentNameCode {

	PROFILE_NAME("profile.name"),
	PROFILE_CONSUMER_KEY("profile.consumer.key");

	@Getter final String nameCode;
}
