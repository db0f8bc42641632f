/*
 * Domain-level configuration failure that carries only a ConfigurationErrorCode. Instances come
 * from from, and a null reason is rejected by Lombok's null check. NonFinal leaves the class open
 * to subclassing.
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
public class ConfigurationDomainError implements ConfigurationError {

	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PROPERTIES ------------------------------//

	@NonNull ConfigurationErrorCode reason;

	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PUBLIC API ------------------------------//

	public static ConfigurationDomainError from(ConfigurationErrorCode reason) {
		return new ConfigurationDomainError(reason);
	}
}
