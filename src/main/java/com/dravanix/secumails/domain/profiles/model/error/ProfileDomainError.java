/*
 * Domain-level profile failure carrying a single ProfileErrorCode, created only through from. A
 * null reason is rejected by Lombok's null check, and NonFinal allows subclasses.
 */
package com.dravanix.secumails.domain.profiles.model.error;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ProfileDomainError implements ProfileError {

	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PROPERTIES ------------------------------//

	@NonNull ProfileErrorCode reason;

	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PUBLIC API ------------------------------//

	public static ProfileDomainError from(ProfileErrorCode reason) {
		return new ProfileDomainError(reason);
	}
}
