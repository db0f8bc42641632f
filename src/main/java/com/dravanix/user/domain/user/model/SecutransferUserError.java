/*
 * Why a user operation failed.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ErrorCode;

public interface SecutransferUserError {

    ErrorCode getReason();
}
