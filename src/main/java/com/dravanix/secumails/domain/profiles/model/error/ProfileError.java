/*
 * Common contract for profile failures; the reason is typed as any ErrorCode.
 */
package com.dravanix.secumails.domain.profiles.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

public interface ProfileError {

	ErrorCode getReason();
}
