/*
 * Common contract for configuration failures that expose their reason code.
 */
package com.dravanix.secumails.domain.profiles.model.error;

public interface ConfigurationError {

	ConfigurationErrorCode getReason();
}
